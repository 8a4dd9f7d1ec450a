/*
 * Appends StarXpand printer commands to lists held inside a map owned by the caller; each command
 * is a map holding a method name and an ordered parameter map. Most calls add to the list under
 * "contents", but the page-mode area and the two setting methods add to the list under
 * "parameters". The caller must put a mutable list under each key it uses first, because each cast
 * throws when the entry is missing or has another type. Entries land in call order, so the order
 * of calls here is the order of the command list. Enum-like values go through
 * StarXpandCommandParameterConverter, numbers and flags are stored as given, and images pass
 * through one shared scale, pad and encode pipeline.
 */
package com.starmicronics.stario10.starxpandcommand

import android.graphics.Bitmap
import android.graphics.Canvas
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.AmbiguousCharacterWidthType
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.FontType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.LogoParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModeAreaParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModeImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModeParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModePrintDirection
import com.starmicronics.stario10.starxpandcommand.printer.PageModeRectangleParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModeRuledLineParameter
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Parameter
import com.starmicronics.stario10.starxpandcommand.printer.PrinterParameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.RuledLineParameter
import com.starmicronics.stario10.starxpandcommand.printer.TextParameter
import com.starmicronics.stario10.starxpandcommand.printer.TextWidthParameter
import com.starmicronics.stario10.util.MonochromeImageConverter

/**
 * Holds no state: every method lives on the companion object and only appends to the map it is
 * given, so the command list lives entirely in that map.
 */
internal class PrinterBaseBuilder {
    internal companion object {

        /**
         * Adds an Action.Print.Image entry with the encoded image and its final size. When the
         * requested width is zero or negative, createAdjustedImageInfo returns null and the call
         * returns without adding anything.
         */
        fun actionPrintImage(parameters: MutableMap<String, Any>, parameter: ImageParameter) {
            val imageInfo = createAdjustedImageInfo(parameter) ?: return

            // The cast is unchecked, so a list of another element type would only fail later, when
            // it is read. This method never replaces the list; it only appends to it.
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            // The width written here is the padded width from createAdjustedImageInfo and can
            // exceed the requested one: a request of 380 is stored as 384, while the height stays
            // the scaled value.
            contents.add(linkedMapOf(
                    "method" to "Action.Print.Image",
                    "parameter" to linkedMapOf(
                        "source" to imageInfo.first,
                        "width" to imageInfo.second,
                        "height" to imageInfo.third
                    )
                )
            )
        }

        /**
         * Returns null for a non-positive width. Otherwise it returns a Triple of the Base64
         * monochrome data, the width rounded up to a multiple of eight, and the scaled height, in
         * that order, and both image entry methods read the fields by that position.
         */
        private fun createAdjustedImageInfo(parameter: ImageParameter): Triple<String, Int, Int>? {
            // Checking here means createScaledBitmap and createBitmap never get a zero or negative
            // width, which Android rejects with an IllegalArgumentException.
            if (parameter.width <= 0) return null

            var bitmap = parameter.image
            var width = parameter.width

            // Height keeps the source aspect ratio at the requested width and truncates toward
            // zero, but is at least one row. Example: a 600x300 bitmap at width 384 gives
            // 300 * 0.64 = 192 rows; a 1000x1 bitmap at width 384 gives 1 row.
            val height = (bitmap.height * (width.toDouble() / bitmap.width)).toInt().coerceAtLeast(1)
            // With filter false, scaling picks nearest pixels without smoothing. The result is
            // exactly width by height, and that size is what the padding step below works on.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)

            // Pads the width up to the next multiple of eight. Example: 386 leaves 2, so 6 columns
            // are added for 392; 384 leaves 0 and is kept, so the image skips the redraw below.
            val modulo = width % 8
            if (modulo != 0) {
                width += (8 - modulo)

                // A fresh ARGB_8888 bitmap starts fully transparent. Drawing the scaled image at
                // the origin leaves the added columns on the right transparent and keeps the
                // height unchanged.
                val tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

                val canvas = Canvas(tmpBitmap)
                canvas.drawBitmap(bitmap, 0f, 0f, null)

                bitmap = tmpBitmap
            }

            // Mutable ARGB_8888 copy for the monochrome conversion.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

            // Exactly one conversion runs before toBase64() produces the string: error diffusion when
            // effectDiffusion is set, and the threshold only when it is not, so threshold is
            // ignored in diffusion mode.
            val monoImageData = MonochromeImageConverter(bitmap).let {
                if (parameter.effectDiffusion)
                    it.applyErrorDiffusion()
                else
                    it.applyThreshold(parameter.threshold)

                // toBase64 reads the pixels after the chosen conversion, so it must stay last in
                // this block. Its string is the value of the let and becomes monoImageData.
                it.toBase64()
            }

            // Height was taken from the unpadded width, so padding never stretches the picture
            // vertically: a 600x300 source requested at 380 gives 190 rows, returned with width
            // 384.
            return Triple(monoImageData, width, height)
        }

        /**
         * Adds an Action.Cut entry whose type is the converted CutType. Like every entry, it sits
         * after whatever content was appended before the call.
         */
        fun actionCut(parameters: MutableMap<String, Any>, type: CutType) {

            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Cut",
                    "parameter" to linkedMapOf(
                        "type" to StarXpandCommandParameterConverter.convert(type)
                    )
                )
            )
        }

        /**
         * The feed distance is stored as the given Double with no range check, so zero or negative
         * values are passed through unchanged.
         */
        fun actionFeed(parameters: MutableMap<String, Any>, height: Double) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Feed.Unit",
                    "parameter" to linkedMapOf(
                        "height" to height
                    )
                )
            )
        }

        /**
         * The line count is stored as the given Int; this method does no validation.
         */
        fun actionFeedLine(parameters: MutableMap<String, Any>, lines: Int) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Feed.Line",
                    "parameter" to linkedMapOf(
                        "lines" to lines
                    )
                )
            )
        }

        /**
         * Converts content, symbology and bar ratio level. Bar dots, height and the print_hri flag
         * are copied straight from the parameter object.
         */
        fun actionPrintBarcode(parameters: MutableMap<String, Any>, parameter: BarcodeParameter) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Print.Barcode",
                    "parameter" to linkedMapOf(
                        "content" to StarXpandCommandParameterConverter.convert(parameter.content),
                        "symbology" to StarXpandCommandParameterConverter.convert(parameter.symbology),
                        "bar_dots" to parameter.barDots,
                        "bar_ratio_level" to StarXpandCommandParameterConverter.convert(parameter.barRatioLevel),
                        "height" to parameter.height,
                        "print_hri" to parameter.printHri
                    )
                )
            )
        }

        /**
         * Only the converted key code is sent, so the entry names a logo by key and carries no
         * image data.
         */
        fun actionPrintLogo(parameters: MutableMap<String, Any>, parameter: LogoParameter) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Print.Logo",
                    "parameter" to linkedMapOf(
                        "key_code" to StarXpandCommandParameterConverter.convert(parameter.keyCode)
                    )
                )
            )
        }

        /**
         * Converts content and error level. Column, line, module and aspect are copied as given,
         * with no check that they fit together.
         */
        fun actionPrintPdf417(parameters: MutableMap<String, Any>, parameter: Pdf417Parameter) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Print.Pdf417",
                    "parameter" to linkedMapOf(
                        "content" to StarXpandCommandParameterConverter.convert(parameter.content),
                        "column" to parameter.column,
                        "line" to parameter.line,
                        "module" to parameter.module,
                        "aspect" to parameter.aspect,
                        "level" to StarXpandCommandParameterConverter.convert(parameter.level)
                    )
                )
            )
        }

        /**
         * Content, model and level go through the converter, and cell size is copied as given.
         */
        fun actionPrintQRCode(parameters: MutableMap<String, Any>, parameter: QRCodeParameter) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Print.QRCode",
                    "parameter" to linkedMapOf(
                        "content" to StarXpandCommandParameterConverter.convert(parameter.content),
                        "model" to StarXpandCommandParameterConverter.convert(parameter.model),
                        "level" to StarXpandCommandParameterConverter.convert(parameter.level),
                        "cell_size" to parameter.cellSize
                    )
                )
            )
        }

        /**
         * The content is always written. Width keys appear only when a non-null TextParameter with
         * a non-null width is passed; otherwise the entry carries content alone.
         */
        fun actionPrintText(parameters: MutableMap<String, Any>, content: String, parameter: TextParameter?) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            val textParameter = linkedMapOf<String, Any>(
                "content" to StarXpandCommandParameterConverter.convert(content)
            )

            // Inside run, width and widthParameter refer to the TextParameter's own members. A
            // null parameter skips the whole block.
            parameter?.run {
                // toInt gives the width as a whole number. The four layout keys below are added
                // only inside this branch, so widthParameter is ignored when width is null.
                width?.let {
                    textParameter.putAll(linkedMapOf(
                        "width" to it.toInt()
                    ))

                    (widthParameter ?: TextWidthParameter()).let {
                        // Falls back to a default TextWidthParameter, so widthType, alignment,
                        // ellipsizeType and printType always come together with width. Here the
                        // inner it is the width parameter, which shadows the width value of the
                        // outer let.
                        textParameter.putAll(linkedMapOf(
                            "widthType" to StarXpandCommandParameterConverter.convert(it.widthType),
                            "alignment" to StarXpandCommandParameterConverter.convert(it.alignment),
                            "ellipsizeType" to StarXpandCommandParameterConverter.convert(it.ellipsizeType),
                            "printType" to StarXpandCommandParameterConverter.convert(it.printType)
                        ))
                    }
                }
            }

            // The map built above goes in as it stands, with content first and then, when present,
            // width and the four layout keys, in insertion order.
            contents.add(linkedMapOf(
                    "method" to "Action.Print.Text",
                    "parameter" to textParameter
                )
            )
        }

        /**
         * Line-mode ruled line: x, width and thickness are copied, and only the line style is
         * converted.
         */
        fun actionPrintRuledLine(parameters: MutableMap<String, Any>, parameter: RuledLineParameter) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Action.Print.RuledLine",
                    "parameter" to linkedMapOf(
                        "x" to parameter.x,
                        "width" to parameter.width,
                        "thickness" to parameter.thickness,
                        "lineStyle" to StarXpandCommandParameterConverter.convert(parameter.lineStyle)
                    )
                )
            )
        }

        /**
         * Overload chosen by argument type. A page-mode ruled line is given by start and end
         * points and is written under its own method name rather than Action.Print.RuledLine.
         */
        fun actionPrintRuledLine(parameters: MutableMap<String, Any>, parameter: PageModeRuledLineParameter) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                "method" to "Action.Print.PageModeRuledLine",
                "parameter" to linkedMapOf(
                    "xStart" to parameter.xStart,
                    "yStart" to parameter.yStart,
                    "xEnd" to parameter.xEnd,
                    "yEnd" to parameter.yEnd,
                    "thickness" to parameter.thickness,
                    "lineStyle" to StarXpandCommandParameterConverter.convert(parameter.lineStyle)
                )
            )
            )
        }

        /**
         * Every field is written on each call. cornerRadius is sent even when roundCorner is
         * false, so the receiver decides whether it applies.
         */
        fun actionPrintRectangle(
            parameters: MutableMap<String, Any>,
            parameter: PageModeRectangleParameter
        ) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(
                linkedMapOf(
                    "method" to "Action.Print.PageModeRectangle",
                    "parameter" to linkedMapOf(
                        "x" to parameter.x,
                        "y" to parameter.y,
                        "width" to parameter.width,
                        "height" to parameter.height,
                        "thickness" to parameter.thickness,
                        "lineStyle" to StarXpandCommandParameterConverter.convert(parameter.lineStyle),
                        "roundCorner" to parameter.roundCorner,
                        "cornerRadius" to parameter.cornerRadius
                    )
                )
            )
        }

        /**
         * Reuses the line-mode image pipeline by copying the image, width, threshold and diffusion
         * flag into an ImageParameter. The setters return the parameter, which lets them chain
         * into one expression.
         */
        fun actionPrintImage(parameters: MutableMap<String, Any>, pageModeParameter: PageModeImageParameter) {
            val parameter = ImageParameter(pageModeParameter.image, pageModeParameter.width)
                .setThreshold(pageModeParameter.threshold)
                .setEffectDiffusion(pageModeParameter.effectDiffusion)

            // The same non-positive width rule applies: no entry is added and x and y are not
            // used.
            val imageInfo = createAdjustedImageInfo(parameter) ?: return

            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            // x and y are copied unchanged; only width may grow by padding, so the placed image
            // can be up to seven columns wider than requested.
            contents.add(
                linkedMapOf(
                    "method" to "Action.Print.PageModeImage",
                    "parameter" to linkedMapOf(
                        "source" to imageInfo.first,
                        "x" to pageModeParameter.x,
                        "y" to pageModeParameter.y,
                        "width" to imageInfo.second,
                        "height" to imageInfo.third
                    )
                )
            )
        }

        /**
         * The alignment position is converted before storing; this entry only records the change
         * and does not reformat earlier content.
         */
        fun styleAlignment(parameters: MutableMap<String, Any>, position: Alignment) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.Alignment",
                    "parameter" to linkedMapOf(
                        "position" to StarXpandCommandParameterConverter.convert(position)
                    )
                )
            )
        }

        /**
         * Converts the ambiguous-width type and records it at this point in the list.
         */
        fun styleAmbiguousCharacterWidthType(parameters: MutableMap<String, Any>, type: AmbiguousCharacterWidthType) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.AmbiguousCharacterWidthType",
                    "parameter" to linkedMapOf(
                        "type" to StarXpandCommandParameterConverter.convert(type)
                    )
                )
            )
        }

        /**
         * Stores the bold flag; turning it off needs a second call with false.
         */
        fun styleBold(parameters: MutableMap<String, Any>, enable: Boolean) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.Bold",
                    "parameter" to linkedMapOf(
                        "enable" to enable
                    )
                )
            )
        }

        /**
         * Character spacing is stored as the given Double without a range check.
         */
        fun styleCharacterSpace(parameters: MutableMap<String, Any>, width: Double) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.CharacterSpace",
                    "parameter" to linkedMapOf(
                        "width" to width
                    )
                )
            )
        }

        /**
         * The whole type list goes through the converter in one call. An empty list is handed to
         * the converter as well rather than skipped.
         */
        fun styleCjkCharacterPriority(parameters: MutableMap<String, Any>, types: List<CjkCharacterType>) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.CjkCharacterPriority",
                    "parameter" to linkedMapOf(
                        "types" to StarXpandCommandParameterConverter.convert(types)
                    )
                )
            )
        }

        /**
         * Converts the font type and stores it under the key "type".
         */
        fun styleFont(parameters: MutableMap<String, Any>, type: FontType) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.Font",
                    "parameter" to linkedMapOf(
                        "type" to StarXpandCommandParameterConverter.convert(type)
                    )
                )
            )
        }

        /**
         * A relative horizontal move, as the To variant below is absolute; both store the Double
         * unchanged.
         */
        fun styleHorizontalPositionBy(parameters: MutableMap<String, Any>, position: Double) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.HorizontalPositionBy",
                    "parameter" to linkedMapOf(
                        "position" to position
                    )
                )
            )
        }

        /**
         * Absolute horizontal position, copied as given.
         */
        fun styleHorizontalPositionTo(parameters: MutableMap<String, Any>, position: Double) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.HorizontalPositionTo",
                    "parameter" to linkedMapOf(
                        "position" to position
                    )
                )
            )
        }

        /**
         * The list is stored unconverted and by reference, so changing the caller's list after
         * this call changes the entry too.
         */
        fun styleHorizontalTabPositions(parameters: MutableMap<String, Any>, positions: List<Int>) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.HorizontalTabPositions",
                    "parameter" to linkedMapOf(
                        "positions" to positions
                    )
                )
            )
        }

        /**
         * Converts the international character type before storing.
         */
        fun styleInternationalCharacter(parameters: MutableMap<String, Any>, type: InternationalCharacterType) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.InternationalCharacter",
                    "parameter" to linkedMapOf(
                        "type" to StarXpandCommandParameterConverter.convert(type)
                    )
                )
            )
        }

        /**
         * Stores the invert flag as given.
         */
        fun styleInvert(parameters: MutableMap<String, Any>, enable: Boolean) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.Invert",
                    "parameter" to linkedMapOf(
                        "enable" to enable
                    )
                )
            )
        }

        /**
         * Line spacing height is stored as the given Double.
         */
        fun styleLineSpace(parameters: MutableMap<String, Any>, height: Double) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.LineSpace",
                    "parameter" to linkedMapOf(
                        "height" to height
                    )
                )
            )
        }

        /**
         * Width and height are read from the parameter object and stored without conversion.
         */
        fun styleMagnification(parameters: MutableMap<String, Any>, parameter: MagnificationParameter) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.Magnification",
                    "parameter" to linkedMapOf(
                        "width" to parameter.width,
                        "height" to parameter.height
                    )
                )
            )
        }

        /**
         * Converts the encoding type for second-priority character encoding.
         */
        fun styleSecondPriorityCharacterEncoding(parameters: MutableMap<String, Any>, type: CharacterEncodingType) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.SecondPriorityCharacterEncoding",
                    "parameter" to linkedMapOf(
                        "type" to StarXpandCommandParameterConverter.convert(type)
                    )
                )
            )
        }

        /**
         * Writes to the "parameters" list rather than "contents", so the area sits with the
         * settings and not in the content stream. The caller must have created that list.
         */
        fun stylePageModeArea(parameters: MutableMap<String, Any>, areaParameter: PageModeAreaParameter) {
            val pageModeParameters = parameters["parameters"] as MutableList<Map<String, Any>>

            pageModeParameters.add(
                linkedMapOf(
                    "method" to "Style.PageMode.Area",
                    "parameter" to linkedMapOf(
                        "x" to areaParameter.x,
                        "y" to areaParameter.y,
                        "width" to areaParameter.width,
                        "height" to areaParameter.height
                    )
                )
            )
        }

        /**
         * Converts the page-mode print direction before storing it in "contents".
         */
        fun stylePrintDirection(parameters: MutableMap<String, Any>, direction: PageModePrintDirection) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.PrintDirection",
                    "parameter" to linkedMapOf(
                        "direction" to StarXpandCommandParameterConverter.convert(direction)
                    )
                )
            )
        }

        /**
         * Stores the underline flag as given.
         */
        fun styleUnderLine(parameters: MutableMap<String, Any>, enable: Boolean) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.UnderLine",
                    "parameter" to linkedMapOf(
                        "enable" to enable
                    )
                )
            )
        }

        /**
         * Relative vertical move, stored as the given Double.
         */
        fun styleVerticalPositionBy(parameters: MutableMap<String, Any>, position: Double) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.VerticalPositionBy",
                    "parameter" to linkedMapOf(
                        "position" to position
                    )
                )
            )
        }

        /**
         * Absolute vertical position, stored as the given Double.
         */
        fun styleVerticalPositionTo(parameters: MutableMap<String, Any>, position: Double) {
            val contents = parameters["contents"] as MutableList<Map<String, Any>>

            contents.add(linkedMapOf(
                    "method" to "Style.VerticalPositionTo",
                    "parameter" to linkedMapOf(
                        "position" to position
                    )
                )
            )
        }

        /**
         * Adds a Setting.TemplateExtension entry only when templateExtension is non-null;
         * otherwise the "parameters" list is left as it was.
         */
        fun addPrinterParameter(parameters: MutableMap<String, Any>, printerParameter: PrinterParameter) {
            val printerParameters = parameters["parameters"] as MutableList<Map<String, Any>>

            printerParameter.templateExtension?.let {
                printerParameters.add(linkedMapOf(
                    "method" to "Setting.TemplateExtension",
                    "parameter" to linkedMapOf(
                        "enableArrayFieldData" to it.enableArrayFieldData
                    )
                ))
            }
        }

        /**
         * Builds the same Setting.TemplateExtension shape as addPrinterParameter, so calling both
         * with template extensions set adds two separate entries.
         */
        fun addPageModeParameter(parameters: MutableMap<String, Any>, pageModeParameter: PageModeParameter) {
            val printerParameters = parameters["parameters"] as MutableList<Map<String, Any>>

            pageModeParameter.templateExtension?.let {
                printerParameters.add(linkedMapOf(
                    "method" to "Setting.TemplateExtension",
                    "parameter" to linkedMapOf(
                        "enableArrayFieldData" to it.enableArrayFieldData
                    )
                ))
            }
        }
    }
}

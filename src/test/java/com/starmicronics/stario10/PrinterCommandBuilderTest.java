/*
 * Checks the companion of PrinterBaseBuilder, which turns print actions, styles and settings into
 * maps inside one command map. Each entry holds a method name and a parameter map, and goes to the
 * "contents" list or the "parameters" list. Enum values become camel-case strings beginning in
 * lower case, while numbers and flags stay as they are. Native graphics mode gives real Bitmap
 * pixels, so the image test can read the packed dots.
 */
package com.starmicronics.stario10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.stario10.starxpandcommand.MagnificationParameter;
import com.starmicronics.stario10.starxpandcommand.PrinterBaseBuilder;
import com.starmicronics.stario10.starxpandcommand.TemplateExtensionParameter;
import com.starmicronics.stario10.starxpandcommand.printer.Alignment;
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter;
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeSymbology;
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType;
import com.starmicronics.stario10.starxpandcommand.printer.CutType;
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter;
import com.starmicronics.stario10.starxpandcommand.printer.LineStyle;
import com.starmicronics.stario10.starxpandcommand.printer.LogoParameter;
import com.starmicronics.stario10.starxpandcommand.printer.PageModeAreaParameter;
import com.starmicronics.stario10.starxpandcommand.printer.PageModeRectangleParameter;
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Parameter;
import com.starmicronics.stario10.starxpandcommand.printer.PrinterParameter;
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeLevel;
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter;
import com.starmicronics.stario10.starxpandcommand.printer.RuledLineParameter;
import com.starmicronics.stario10.starxpandcommand.printer.TextAlignment;
import com.starmicronics.stario10.starxpandcommand.printer.TextParameter;
import com.starmicronics.stario10.starxpandcommand.printer.TextWidthParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterCommandBuilderTest {

    private final PrinterBaseBuilder.Companion builder = PrinterBaseBuilder.Companion;
    /**
     * LinkedHashMap keeps insertion order. The instance block gives each test fresh, empty
     * contents and parameters lists for the builder to append to.
     */
    private final Map<String, Object> command = new LinkedHashMap<>();

    {
        command.put("contents", new ArrayList<Map<String, Object>>());
        command.put("parameters", new ArrayList<Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) command.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parameter(int index) {
        // Reads the parameter map of the entry at index in contents. The cast is unchecked, so a
        // different shape fails as a ClassCastException in the test.
        return (Map<String, Object>) list("contents").get(index).get("parameter");
    }

    private String method(int index) {
        return (String) list("contents").get(index).get("method");
    }

    @Test
    public void actionsBecomeMethodsWithConvertedParameters() {
        // Only width and alignment are set. The other keys come from defaults in the fixed order
        // checked below, such as widthType half and printType goneWhenEmpty.
        builder.actionPrintText(command, "Total 12.00", new TextParameter().setWidth(16,
                new TextWidthParameter().setAlignment(TextAlignment.Right)));
        // A null parameter leaves only the content key.
        builder.actionPrintText(command, "plain", null);
        builder.actionPrintBarcode(command, new BarcodeParameter("0123", BarcodeSymbology.Code128).setPrintHri(true));
        builder.actionPrintQRCode(command, new QRCodeParameter("https://shop.invalid").setLevel(QRCodeLevel.H));
        builder.actionPrintPdf417(command, new Pdf417Parameter("ticket"));
        builder.actionPrintLogo(command, new LogoParameter("01"));
        builder.actionPrintRuledLine(command, new RuledLineParameter(48.0).setLineStyle(LineStyle.Double));
        builder.actionPrintRectangle(command, new PageModeRectangleParameter(1.0, 2.0, 30.0, 10.0).setRoundCorner(true));
        builder.actionFeedLine(command, 2);
        builder.actionFeed(command, 3.5);
        builder.actionCut(command, CutType.Partial);

        // Indices follow call order: 0 and 1 text, 2 barcode, 3 QR code, 4 PDF417, 5 logo, 6 ruled
        // line, 7 rectangle, 8 line feed, 9 feed, 10 cut.
        assertEquals("Action.Print.Text", method(0));
        assertEquals(Arrays.asList("content", "width", "widthType", "alignment", "ellipsizeType", "printType"),
                new ArrayList<>(parameter(0).keySet()));
        assertEquals(16, parameter(0).get("width"));
        assertEquals("half", parameter(0).get("widthType"));
        assertEquals("right", parameter(0).get("alignment"));
        assertEquals("goneWhenEmpty", parameter(0).get("printType"));
        assertEquals(Arrays.asList("content"), new ArrayList<>(parameter(1).keySet()));
        assertEquals("code128", parameter(2).get("symbology"));
        // The test does not set the bar ratio, the QR model or the PDF417 level, so level0, model2
        // and ecc1 are the builder's defaults.
        assertEquals("level0", parameter(2).get("bar_ratio_level"));
        assertEquals(true, parameter(2).get("print_hri"));
        assertEquals("h", parameter(3).get("level"));
        assertEquals("model2", parameter(3).get("model"));
        assertEquals("ecc1", parameter(4).get("level"));
        assertEquals("01", parameter(5).get("key_code"));
        assertEquals("double", parameter(6).get("lineStyle"));
        assertEquals("Action.Print.PageModeRectangle", method(7));
        assertEquals(true, parameter(7).get("roundCorner"));
        assertEquals(2, parameter(8).get("lines"));
        assertEquals(3.5, parameter(9).get("height"));
        assertEquals("Action.Cut", method(10));
        assertEquals("partial", parameter(10).get("type"));
    }

    @Test
    public void stylesAndSettingsGoToTheirLists() {
        builder.styleAlignment(command, Alignment.Center);
        builder.styleBold(command, true);
        builder.styleMagnification(command, new MagnificationParameter(2, 3));
        builder.styleCjkCharacterPriority(command, Arrays.asList(CjkCharacterType.SimplifiedChinese, CjkCharacterType.Japanese));
        // The page-mode area is treated as a setting. It lands in parameters, not contents, which
        // is why contents holds only four entries.
        builder.stylePageModeArea(command, new PageModeAreaParameter(0.0, 0.0, 72.0, 100.0));
        builder.addPrinterParameter(command, new PrinterParameter().setTemplateExtension(
                new TemplateExtensionParameter().setEnableArrayFieldData(true)));
        // A PrinterParameter with nothing set adds no entry, so parameters stays at two.
        builder.addPrinterParameter(command, new PrinterParameter());

        assertEquals("center", parameter(0).get("position"));
        assertEquals(true, parameter(1).get("enable"));
        // The second constructor argument of MagnificationParameter is reported as height.
        assertEquals(3, parameter(2).get("height"));
        assertEquals(Arrays.asList("simplifiedChinese", "japanese"), parameter(3).get("types"));
        assertEquals(4, list("contents").size());
        List<Map<String, Object>> settings = list("parameters");
        assertEquals(Arrays.asList("Style.PageMode.Area", "Setting.TemplateExtension"),
                Arrays.asList(settings.get(0).get("method"), settings.get(1).get("method")));
        assertEquals(2, settings.size());
    }

    @Test
    public void imageBecomesOneBitDataPaddedToWholeBytes() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        // DKGRAY counts as a dot, just as black does.
        bitmap.setPixel(9, 1, Color.DKGRAY);
        builder.actionPrintImage(command, new ImageParameter(bitmap, 10));
        // An image of width 0 adds no entry, so only the first image is in contents.
        builder.actionPrintImage(command, new ImageParameter(bitmap, 0));

        assertEquals(1, list("contents").size());
        // The 10-pixel width is padded to 16 so each row fills two whole bytes. Dot (0,0) is 0x80
        // in the first byte, and dot (9,1) is bit 1 of the second byte in row 1, giving 0x40.
        assertEquals(16, parameter(0).get("width"));
        assertEquals(2, parameter(0).get("height"));
        byte[] dots = Base64.getDecoder().decode((String) parameter(0).get("source"));
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0, 0x40}, dots);
    }
}

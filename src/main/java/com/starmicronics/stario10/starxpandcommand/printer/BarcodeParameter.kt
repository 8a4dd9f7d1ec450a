package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [Printer.printBarcode] method; it sets the data format and conditions for printing barcode.
 *
 * @property content Barcode content data.
 * @property symbology Barcode symbology.
 * @property printHri Specifies whether to print text on the barcode (HRI).
 * @property barDots Specifies the barcode bar width.
 * @property barRatioLevel Specifies the barcode wide bar width ratio.
 * @property height Specifies the barcode height.
 */
class BarcodeParameter(val content: String, val symbology: BarcodeSymbology) {
    /**
     * Defaults: no HRI text, bar width 2, ratio Level0, height 10.0. Only the setters below can
     * change them after construction.
     */
    var printHri = false
        private set
    var barDots = 2
        private set
    var barRatioLevel = BarcodeBarRatioLevel.Level0
        private set
    var height = 10.0
        private set

    fun setPrintHri(printHri: Boolean): BarcodeParameter {
        this.printHri = printHri
        return this
    }

    /**
     * Stored without range checking, so zero or negative widths are passed on as given.
     */
    fun setBarDots(barDots: Int): BarcodeParameter {
        this.barDots = barDots
        return this
    }

    fun setBarRatioLevel(barRatioLevel: BarcodeBarRatioLevel): BarcodeParameter {
        this.barRatioLevel = barRatioLevel
        return this
    }

    /**
     * Height is a Double, unlike barDots, so fractional heights such as 12.5 are kept exactly.
     */
    fun setHeight(height: Double): BarcodeParameter {
        this.height = height
        return this
    }
}

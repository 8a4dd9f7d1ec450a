package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [Printer.printText] & [PageModePrinter.printText] methods; it sets the print data format and conditions.
 *
 * @property width Sets width for printing.
 * @property widthParameter Sets detail width parameters for printing.
 */
class TextParameter {
    /**
     * Both fields stay null until setWidth is called, so an unmodified TextParameter carries no
     * width.
     */
    var width: Int? = null
        private set
    var widthParameter: TextWidthParameter? = null
        private set

    /**
     * Sets width for printing using this method.
     *
     * @param width Sets width for printing.
     * @param widthParameter Sets detail width parameters for printing.
     */
    fun setWidth(width: Int, widthParameter: TextWidthParameter? = null): TextParameter {
        this.width = width
        this.widthParameter = widthParameter
        return this
    }
}

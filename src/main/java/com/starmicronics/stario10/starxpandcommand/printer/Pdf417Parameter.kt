package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [Printer.printPDF417] method; it sets the data format and conditions for printing 2D barcodes.
 *
 * @property content Barcode content data.
 * @property line Specifies the number of rows in the code.
 * @property column Specifies the number of columns in the code.
 * @property module Specifies the module size of the code.
 * @property aspect Specifies the ratio between horizontal size of each cell (i.e., width) and height of each cell.
 * @property level Specifies the error correction level of the code.
 */
class Pdf417Parameter(val content: String) {
    /**
     * line defaults to 0, unlike the column, module and aspect defaults of 3. The setters do not
     * validate any of them.
     */
    var line = 0
        private set
    var column = 3
        private set
    var module = 3
        private set
    var aspect = 3
        private set
    var level = Pdf417Level.Ecc1
        private set

    /**
     * Each setter stores its value unchecked and returns this, so out-of-range rows or columns are
     * passed on as given.
     */
    fun setLine(line: Int): Pdf417Parameter {
        this.line = line
        return this
    }

    fun setColumn(column: Int): Pdf417Parameter {
        this.column = column
        return this
    }

    fun setModule(module: Int): Pdf417Parameter {
        this.module = module
        return this
    }

    fun setAspect(aspect: Int): Pdf417Parameter {
        this.aspect = aspect
        return this
    }

    /**
     * Error correction defaults to Ecc1 when this setter is never called.
     */
    fun setLevel(level: Pdf417Level): Pdf417Parameter {
        this.level = level
        return this
    }
}

package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [Printer.printQRCode] method; it sets the data format and conditions for printing 2D barcodes.
 *
 * @property content Barcode content data.
 * @property model Specifies a model of the QR code.
 * @property level Specifies the degree of correction used for the code.
 * @property cellSize Specifies the horizontal size of each cell of the code.
 */
class QRCodeParameter(val content: String) {
    /**
     * Defaults: Model2, level L and cell size 3.
     */
    var model = QRCodeModel.Model2
        private set
    var level = QRCodeLevel.L
        private set
    var cellSize = 3
        private set

    fun setModel(model: QRCodeModel): QRCodeParameter {
        this.model = model
        return this
    }

    fun setLevel(level: QRCodeLevel): QRCodeParameter {
        this.level = level
        return this
    }

    /**
     * Stored as given, without checking that the size is positive.
     */
    fun setCellSize(cellSize: Int): QRCodeParameter {
        this.cellSize = cellSize
        return this
    }
}

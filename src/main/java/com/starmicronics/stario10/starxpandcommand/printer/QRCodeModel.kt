package com.starmicronics.stario10.starxpandcommand.printer

/**
 * QR code models.
 */
enum class QRCodeModel {
    /**
     * Through the converter these become "model1" and "model2".
     */
    Model1,
    Model2,
}

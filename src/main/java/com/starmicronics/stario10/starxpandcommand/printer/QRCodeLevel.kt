package com.starmicronics.stario10.starxpandcommand.printer

/**
 * QR code error correction levels.
 */
enum class QRCodeLevel {
    /**
     * Single letters go lower case through the converter: H gives "h".
     */
    L,
    M,
    Q,
    H,
}

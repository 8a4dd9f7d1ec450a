package com.starmicronics.stario10.starxpandcommand.printer

/**
 * PDF417 error correction levels.
 */
enum class Pdf417Level {
    /**
     * Declared from Ecc0 up; the converter gives "ecc0" to "ecc8".
     */
    Ecc0,
    Ecc1,
    Ecc2,
    Ecc3,
    Ecc4,
    Ecc5,
    Ecc6,
    Ecc7,
    Ecc8,
}

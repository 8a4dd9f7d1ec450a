/*
 * Nine barcode symbologies; the converter lower-cases the first letter, so Ean13 gives "ean13".
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Barcode symbologies.
 */
enum class BarcodeSymbology {
    UpcE,
    UpcA,
    Ean8,
    Ean13,
    Code39,
    Itf,
    Code128,
    Code93,
    Nw7,
}

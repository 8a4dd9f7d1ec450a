/*
 * Four cut kinds, converted to "full", "partial", "fullDirect" and "partialDirect".
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Paper cuts.
 */
enum class CutType {
    Full,
    Partial,
    FullDirect,
    PartialDirect,
}

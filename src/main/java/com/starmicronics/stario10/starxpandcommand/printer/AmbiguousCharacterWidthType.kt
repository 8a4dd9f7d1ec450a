package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Width of characters of ambiguous width.
 */
enum class AmbiguousCharacterWidthType {
    /**
     * Through the converter these become "half" and "full".
     */
    Half,
    Full,
}

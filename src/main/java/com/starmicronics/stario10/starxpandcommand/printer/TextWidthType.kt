package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Width unit of text: half-width or full-width characters.
 */
enum class TextWidthType {
    /**
     * Through the converter these become "single" and "half".
     */
    Single,
    Half,
}

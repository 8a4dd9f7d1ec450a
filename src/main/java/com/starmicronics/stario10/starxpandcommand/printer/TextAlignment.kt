package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Alignment of text within its width.
 */
enum class TextAlignment {
    /**
     * Through the converter these become "left", "center" and "right".
     */
    Left,
    Center,
    Right,
}

/*
 * Four page-mode print directions, converted to names like "topToBottom" and "rightToLeft".
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Page-mode print directions.
 */
enum class PageModePrintDirection {
    TopToBottom,
    BottomToTop,
    LeftToRight,
    RightToLeft,
}

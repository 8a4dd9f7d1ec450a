package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Ruled line styles.
 */
enum class LineStyle {
    /**
     * Through the converter these become "single" and "double".
     */
    Single,
    Double,
}

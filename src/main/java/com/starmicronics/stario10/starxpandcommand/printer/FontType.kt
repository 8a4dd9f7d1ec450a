/*
 * Two printer fonts, which the parameter converter gives as "a" and "b".
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Printer fonts.
 */
enum class FontType {
    A,
    B,
}

/*
 * Three alignments, which the parameter converter gives as "left", "center" and "right".
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Print alignment.
 */
enum class Alignment {
    Left,
    Center,
    Right,
}

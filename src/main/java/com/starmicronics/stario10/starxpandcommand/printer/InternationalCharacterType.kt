/*
 * Twelve character sets; the converter lower-cases only the first letter, so UK gives "uK".
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * International character sets.
 */
enum class InternationalCharacterType {
    Usa,
    France,
    Germany,
    UK,
    Denmark,
    Sweden,
    Italy,
    Spain,
    Japan,
    Norway,
    Korea,
    LatinAmerica,
}

package com.starmicronics.stario10.util

/**
 * Hex digits of a MAC address to the colon form, upper case ("00:11:62:0A:0B:0C").
 */
object MacAddressFormatter {
    fun format(address: String?): String? {
        if (address == null) {
            return null
        }
        // Colon, dash or bare digits all work; an odd count leaves one digit.
        val digits = address.replace(":", "").replace("-", "").uppercase()
        return digits.chunked(2).joinToString(":")
    }
}

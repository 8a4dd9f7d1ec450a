package com.starmicronics.stario10.util

/**
 * MAC address bytes to hex digits.
 */
object MacAddressConverter {
    /**
     * The mask after toInt keeps two digits: byte -1 gives "ff".
     */
    fun fromBytes(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
}

/*
 * Tests one byte against the masks bit0 (0x01) up to bit7 (0x80).
 */
package com.starmicronics.stario10.util

/**
 * Bit tests on one byte.
 */
class ByteBits(private val byte: Byte) {
    /**
     * True if any bit of the mask is set; a negative byte still tests right, because only the
     * masked bits count.
     */
    fun isSet(bit: Int): Boolean = (byte.toInt() and bit) != 0

    companion object {
        const val bit0 = 0x01
        const val bit1 = 0x02
        const val bit2 = 0x04
        const val bit3 = 0x08
        const val bit4 = 0x10
        const val bit5 = 0x20
        const val bit6 = 0x40
        const val bit7 = 0x80
    }
}

package com.starmicronics.stario10.util

/**
 * The flags a flag-status byte carries: the first in bit 0, the second in bit 1.
 */
class ByteFlags(private val byte: Byte) {
    /**
     * flag is a mask from firstFlag() or secondFlag(), not 1 or 2.
     */
    fun isSet(flag: Int): Boolean = ByteBits(byte).isSet(flag)

    companion object {
        fun firstFlag(): Int = ByteBits.bit0

        fun secondFlag(): Int = ByteBits.bit1
    }
}

package com.starmicronics.stario10.util

/**
 * Numbers in replies: four bytes, least significant first.
 */
object ByteListConverter {
    fun toInt(bytes: List<Byte>): Int {
        var value = 0
        // Only four bytes count: [0x34, 0x12] gives 0x1234, and empty gives 0.
        bytes.take(4).forEachIndexed { index, byte ->
            value = value or ((byte.toInt() and 0xFF) shl (8 * index))
        }
        return value
    }
}

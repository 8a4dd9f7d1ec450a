package com.starmicronics.stario10.extension

/**
 * Removes the elements from fromIndex (inclusive) to toIndex (exclusive).
 */
fun <T> MutableList<T>.removeRange(fromIndex: Int, toIndex: Int) {
    // Reversed or out-of-range indices throw, as subList does, and equal indices remove nothing.
    // The list changes in place.
    subList(fromIndex, toIndex).clear()
}

/** The byte read as unsigned, 0 to 255. */
fun Byte.toIntValue(): Int = toInt() and 0xFF

/** The byte read as unsigned, 0 to 255. */
fun toUnsignedInt(byte: Byte): Int = byte.toIntValue()

/** The text without the given byte's character at either end (fixed-size fields are padded with it). */
fun trimByte(text: String, byte: Byte): String = text.trim { it.code == byte.toIntValue() }

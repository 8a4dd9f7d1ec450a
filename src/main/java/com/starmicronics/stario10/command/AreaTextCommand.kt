package com.starmicronics.stario10.command

import com.starmicronics.stario10.util.ControlCode

/**
 * Asks for the text stored in an area: ESC GS '(' area, the label's length (2 bytes, least
 * significant first) and the label in UTF-8.
 */
class AreaTextCommand {
    object Builder {
        fun create(area: TextArea, label: String?): List<Byte> {
            // A null label sends a zero length and no label bytes.
            val labelBytes = (label ?: "").toByteArray(Charsets.UTF_8)
            // The length counts UTF-8 bytes, not characters, so a 300-byte label gives 44, 1.
            return listOf(
                ControlCode.ESC.value, ControlCode.GS.value, 0x28, area.code,
                labelBytes.size.toByte(), (labelBytes.size shr 8).toByte()
            ) + labelBytes.toList()
        }
    }
}

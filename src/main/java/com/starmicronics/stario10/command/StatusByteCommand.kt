package com.starmicronics.stario10.command

import com.starmicronics.stario10.util.ControlCode

/**
 * Asks for one status byte, N1 to N4.
 */
class StatusByteCommand {
    object Builder {
        enum class StatusByte {
            N1,
            N2,
            N3,
            N4,
        }

        fun create(statusByte: StatusByte): ByteArray =
            byteArrayOf(ControlCode.ESC.value, ControlCode.GS.value, 0x53, (statusByte.ordinal + 1).toByte())
    }
}

package com.starmicronics.stario10.command

import com.starmicronics.stario10.util.ControlCode

/**
 * Asks for the ETB counter; the reply is ESC GS ETX, 0 or 1, 0, 0, the counter, NUL.
 */
class EtbCounterCommand {
    object Builder {
        fun create(): ByteArray =
            byteArrayOf(ControlCode.ESC.value, ControlCode.GS.value, ControlCode.ETX.value, 0x03, 0x00, 0x00)
    }
}

package com.starmicronics.stario10.command

import com.starmicronics.stario10.util.ControlCode

/**
 * Asks for the flag status; the reply is ESC RS 'B' '1' and a flag byte.
 */
class FlagStatusCommand {
    object Builder {
        /**
         * Differs from status.FlagStatusCommand only in the last byte: '1' here against 'A' there.
         */
        fun create(): ByteArray = byteArrayOf(ControlCode.ESC.value, ControlCode.RS.value, 0x42, 0x31)
    }
}

package com.starmicronics.stario10.command

import com.starmicronics.stario10.util.ControlCode

/**
 * Asks the printer for its status.
 */
class StatusRequestCommand {
    object Builder {
        /**
         * Returns a fresh three-byte array on each call. The request takes no arguments.
         */
        fun create(): ByteArray = byteArrayOf(ControlCode.ESC.value, ControlCode.ACK.value, ControlCode.SOH.value)
    }
}

package com.starmicronics.stario10.command.status

import com.starmicronics.stario10.util.ControlCode

/**
 * Asks for the flag status; the reply is ESC RS 'B' 'A' and a flag byte.
 */
object FlagStatusCommand {
    /**
     * Shares its name with command.FlagStatusCommand but ends in 'A', not '1', so import the right
     * one.
     */
    fun create(): ByteArray = byteArrayOf(ControlCode.ESC.value, ControlCode.RS.value, 0x42, 0x41)
}

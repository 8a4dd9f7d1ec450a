/*
 * Finds the 8-byte ETB counter reply anywhere in a buffer and stores its counter byte. It returns
 * where the reply sat so callers can cut it out. The stored value survives later parses that find
 * nothing.
 */
package com.starmicronics.stario10.commandparser

import android.util.Range
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.command.EtbCounterCommand
import com.starmicronics.stario10.extension.toIntValue
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.util.ControlCode

internal class EtbCounterParser : CommandParser {
    /**
     * Logs and throws StarIO10UnknownException until a reply has been parsed.
     */
    val etbCounter: Int
        get() { return etbCounterValue ?: StarIO10UnknownException(StarIO10ErrorMessage.UNKNOWN_EXCEPTION.message()).let {
            Logger.of(this).i { Logger.exception(it) }
            throw it
        }
        }

    private var etbCounterValue : Int? = null

    override val commandBytes: List<Byte> = EtbCounterCommand.Builder.create().toList()

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        if (length < 8) {
            return ParseResult(ParseStatus.Incomplete)
        }

        (0..length - 8).forEach { index ->
            if ((data[index] == ControlCode.ESC.value) && (data[index+1] == ControlCode.GS.value) && (data[index+2] == ControlCode.ETX.value) && ((data[index+3] == 0x00.toByte()) || (data[index+3] == 0x01.toByte())) && (data[index+4] == 0x00.toByte()) && (data[index+5] == 0x00.toByte()) && (data[index+7] == ControlCode.NULL.value)) {
                etbCounterValue = data[index+6].toIntValue()
                return ParseResult(ParseStatus.Success, Range(index, index+8))
            }
        }
        return ParseResult(ParseStatus.Incomplete)
    }
}

/*
 * Builds the flag status request and scans a reply for the 5-byte ESC RS 0x42 0x31 answer. Its
 * last byte carries two flags in its lowest two bits. The flags are stored on Success and read
 * through getters that fail until then.
 */
package com.starmicronics.stario10.commandparser

import android.util.Range
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.command.FlagStatusCommand
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.util.ByteBits
import com.starmicronics.stario10.util.ControlCode

internal class FlagStatusParser2 : CommandParser {
    override val commandBytes: List<Byte> = FlagStatusCommand.Builder.create().toList()

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        if (length < 5) {
            return ParseResult(ParseStatus.Incomplete)
        }

        (0..length - 5).forEach { index ->
            if ((data[index] == ControlCode.ESC.value) && (data[index+1] == ControlCode.RS.value) && (data[index+2] == 0x42.toByte()) && (data[index+3] == 0x31.toByte())) {
                firstFlagValue = ByteBits(data[index+4]).isSet(ByteBits.bit0)
                secondFlagValue = ByteBits(data[index+4]).isSet(ByteBits.bit1)
                return ParseResult(ParseStatus.Success, Range(index, index+5))
            }
        }
        return ParseResult(ParseStatus.Incomplete)
    }

    /**
     * Both getters log and throw StarIO10UnknownException until parse has succeeded once.
     */
    val firstFlag: Boolean
        get() { return firstFlagValue ?: StarIO10UnknownException(StarIO10ErrorMessage.UNKNOWN_EXCEPTION.message()).let {
            Logger.of(this).i { Logger.exception(it) }
            throw it
        }
        }
    val secondFlag: Boolean
        get() { return secondFlagValue ?: StarIO10UnknownException(StarIO10ErrorMessage.UNKNOWN_EXCEPTION.message()).let {
            Logger.of(this).i { Logger.exception(it) }
            throw it
        }
        }

    private var firstFlagValue : Boolean? = null
    private var secondFlagValue : Boolean? = null
}

/*
 * Finds the flag status reply in a byte stream and keeps its two flags for callers. parse scans
 * the available bytes for the header ESC RS 'B' 'A' and tests the byte after it with
 * ByteFlags.firstFlag() and secondFlag(). Call getFlagOne and getFlagTwo only after a successful
 * parse: they throw StarIO10UnknownException while their flag is still null.
 */
package com.starmicronics.stario10.commandparser

import android.util.Range
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.command.status.FlagStatusCommand
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.util.ByteFlags
import com.starmicronics.stario10.util.ControlCode.ESC
import com.starmicronics.stario10.util.ControlCode.RS

// Parses the flag status response.
class FlagStatusParser : CommandParser {

    /**
     * Built once when the parser is constructed, not on each read.
     */
    override val commandBytes = FlagStatusCommand.create().toList()

    /**
     * First parsed flag from response.
     */
    private var flagOne: Boolean? = null

    /**
     * Second parsed flag from response.
     */
    private var flagTwo: Boolean? = null

    /**
     * Parsed flag from response.
     */
    fun getFlagOne(): Boolean {
        return flagOne ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unexpectedError())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    /**
     * First parsed flag from response.
     */
    private fun setFlagOne(result: Boolean) {
        flagOne = result
    }

    /**
     * Second parsed flag from response.
     */
    fun getFlagTwo(): Boolean {
        return flagTwo ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unexpectedError())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    /**
     * Second parsed flag from response.
     */
    private fun setFlagTwo(result: Boolean) {
        flagTwo = result
    }

    override fun parse(data: List<Byte>, available: Int): ParseResult {
        if (available < 5) {
            return ParseResult(ParseStatus.Incomplete)
        }

        // The loop stops at available - 5 so the flag byte at i + 4 is still inside the available
        // bytes. With available = 5, only i = 0 is tried.
        for (i in 0..available - 5) {
            if (
                data[i] == ESC.toByte() &&
                data[i + 1] == RS.toByte() &&
                data[i + 2] == 0x42.toByte() && // B
                data[i + 3] == 0x41.toByte() // A
            ) {
                setFlagOne(
                    ByteFlags(data[i + 4]).isSet(ByteFlags.firstFlag())
                )

                setFlagTwo(
                    ByteFlags(data[i + 4]).isSet(ByteFlags.secondFlag())
                )

                // The range covers the header and the flag byte, so a match at i = 3 reports 3 to
                // 8. The stored flags stay until a later match overwrites them.
                return ParseResult(
                    ParseStatus.Success,
                    Range(i, i + 5)
                )
            }
        }

        return ParseResult(ParseStatus.Incomplete)
    }
}

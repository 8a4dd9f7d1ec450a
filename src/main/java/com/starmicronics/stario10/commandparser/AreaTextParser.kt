/*
 * Builds the request for one text area, with an optional label, and scans a printer reply for that
 * area's answer, decoding its payload as UTF-8. The request bytes are built once at construction,
 * and parse fills text only on Success, so text stays empty until a complete, successful reply is
 * seen.
 */
package com.starmicronics.stario10.commandparser

import com.starmicronics.stario10.command.AreaTextCommand
import com.starmicronics.stario10.command.TextArea
import com.starmicronics.stario10.util.ByteListConverter
import com.starmicronics.stario10.util.ControlCode

class AreaTextParser(
    val area : TextArea,
    val label : String?,
) : CommandParser {
    override val commandBytes: List<Byte>
        get() = bytes

    private val bytes: List<Byte> = AreaTextCommand.Builder.create(area, label)

    /**
     * The scan range is empty when length is under 8, and the first matching header decides the
     * result. Example: a header at 0 with length field 5 gives dataSize 13. Byte 8 must be 0x31,
     * and bytes 9 to 12 become text.
     */
    override fun parse(data: List<Byte>, length: Int): ParseResult {
        (0..length - 8).forEach { index ->
            if (
                (data[index] == ControlCode.ESC.value
                        && (data[index + 1] == ControlCode.GS.value
                        && data[index + 2] == 0x29.toByte()
                        && data[index + 3] == area.code))
            ) {
                val dataSize : Int = index + 4 + 4 + ByteListConverter.toInt(data.subList(index + 4, index + 8))
                if(length < dataSize) {
                    return ParseResult(ParseStatus.Incomplete)
                }
                val success = data.subList(index + 8, index + 9)[0] == 0x31.toByte()
                if(!success) {
                    return ParseResult(ParseStatus.Failure)
                }

                text = data.subList(index + 9, dataSize)
                    .toByteArray()
                    .toString(Charsets.UTF_8)

                return ParseResult(ParseStatus.Success)
            }
        }
        return ParseResult(ParseStatus.Incomplete)
    }
    var text: String = ""
        private set
}

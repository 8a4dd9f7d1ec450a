/*
 * Lets one reply stream carry both ETB counter replies and the four status bytes. ETB replies are
 * cut out first, then the status bytes are searched for in what remains. Requests send only the
 * status parser's bytes. Both inner parsers keep their last values, which statusWithEtbCounter
 * merges after a successful parse.
 */
package com.starmicronics.stario10.commandparser

import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.extension.removeRange

internal class CombinedStatusParser : CommandParser {
    private val statusParser = StatusParser()
    private val etbParser = EtbCounterParser()

    /**
     * Throws if no status was parsed. When no ETB reply was seen, the etbCounter getter throws,
     * and that is swallowed so the status keeps its existing counter.
     */
    val statusWithEtbCounter: StarPrinterStatus
        get() {
            return statusParser.status.also { status ->
                try {
                    status.detailInternal.etbCounter = etbParser.etbCounter
                } catch (exception: Exception) {
                    // NOP
                }
            }
        }
    private val bytes : List<Byte> = statusParser.commandBytes

    override val commandBytes: List<Byte>
        get() = bytes

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        var result = ParseResult(ParseStatus.Incomplete)
        var parsedIndex = 0
        var parseData = data
        // Strip ETB counter responses before parsing the status bytes.
        var etbParseResult = etbParser.parse(data, length-parsedIndex)
        while (etbParseResult.status == ParseStatus.Success) {
            parseData = parseData.toMutableList().apply {
                removeRange(etbParseResult.range.lower, etbParseResult.range.upper)
            }
            // parsedIndex counts removed bytes, so length-parsedIndex is what is left. Example: an
            // 8-byte ETB reply plus 4 status bytes with length 12 leaves 4 bytes.
            parsedIndex += etbParseResult.range.upper - etbParseResult.range.lower
            etbParseResult = etbParser.parse(parseData, length-parsedIndex)
        }
        if (etbParseResult.status != ParseStatus.Success && (length-parsedIndex) > 0) {

            (0 until length-parsedIndex).forEach { index ->
                result = statusParser.parse(
                    parseData.toByteArray().copyOfRange(index, parseData.count())
                        .toList(),
                    (length-parsedIndex)-index
                )
                if (result.status != ParseStatus.Failure) {
                    return result
                }
            }
            return ParseResult(ParseStatus.Incomplete)
        }
        return result
    }
}

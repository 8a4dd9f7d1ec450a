package com.starmicronics.stario10.commandparser

import android.util.Range

/**
 * Outcome of parsing a reply buffer.
 */
enum class ParseStatus {
    /**
     * On Success the range says which bytes the reply took. Other statuses may keep the default
     * Range(0, 0).
     */
    Success,
    Incomplete,
    Failure,
}

/**
 * The parse status and, on success, the range of the buffer the reply took.
 */
class ParseResult(val status: ParseStatus, val range: Range<Int> = Range(0, 0))

/**
 * A request's bytes and the parser of its reply.
 */
interface CommandParser {
    val commandBytes: List<Byte>

    fun parse(data: List<Byte>, length: Int): ParseResult
}

package com.starmicronics.stario10

/**
 * Messages the library's exceptions carry.
 */
enum class StarIO10ErrorMessage(private val text: String) {
    UNKNOWN_EXCEPTION("Unknown error."),
    UNEXPECTED_ERROR("Unexpected error.");

    /**
     * Returns the text, not the constant's name that toString gives.
     */
    fun message(): String = text

    companion object {
        fun unexpectedError(): String = UNEXPECTED_ERROR.message()
    }
}

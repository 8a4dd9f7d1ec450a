/*
 * Abstract base holding the printer information and model name decoded by a subclass's parse.
 * Subclasses still supply commandBytes and parse, and set both values through the protected
 * setters.
 */
package com.starmicronics.stario10.commandparser

import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.LogFormatter

internal abstract class PrinterInfoParser : CommandParser {

    /**
     * Reading either property before its setter has run logs and throws StarIO10UnknownException.
     */
    var printerInformation: LogFormatter
        get() = printerInformationValue ?: StarIO10UnknownException(StarIO10ErrorMessage.UNKNOWN_EXCEPTION.message()).let {
            Logger.of(this).i { Logger.exception(it) }
            throw it
        }
        protected set(value) {
            printerInformationValue = value
        }

    var modelName: String
        get() = modelNameValue ?: StarIO10UnknownException(StarIO10ErrorMessage.UNKNOWN_EXCEPTION.message()).let {
            Logger.of(this).i { Logger.exception(it) }
            throw it
        }
        protected set(value) {
            modelNameValue = value
        }

    private var printerInformationValue: LogFormatter? = null
    private var modelNameValue: String? = null
}

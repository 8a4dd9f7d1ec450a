package com.starmicronics.stario10.printerinformation

/**
 * Printer information as a parser reads it, for the log.
 */
open class LogFormatter

package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [Printer.printLogo] method; it sets the conditions for printing predefined logos.
 *
 * @property keyCode Logo predefined key code.
 */
class LogoParameter(val keyCode: String)

package com.starmicronics.stario10.starxpandcommand.printer

/**
 * The page-mode print area.
 */
class PageModeAreaParameter(val x: Double, val y: Double, val width: Double, val height: Double)

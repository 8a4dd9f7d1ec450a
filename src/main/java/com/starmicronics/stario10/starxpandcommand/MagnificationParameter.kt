package com.starmicronics.stario10.starxpandcommand

/**
 * Character magnification, width and height.
 */
class MagnificationParameter(val width: Int, val height: Int)

package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This is the parameter class used by the [PageModePrinter.drawRectangle] method.
 * For details, see [PageModePrinter.drawRectangle].
 */
class PageModeRectangleParameter(val x: Double, val y: Double, val width: Double, val height: Double) {
    /**
     * Specifies whether to apply the round corner effect to the four corners of the rectangle.
     */
    var roundCorner = false
        private set

    /**
     * Specifies the width of the line to be drawn.
     */
    var thickness = 0.25
        private set

    /**
     * The default radius 0.0 gives square corners. The radius is stored independently of
     * roundCorner.
     */
    var cornerRadius = 0.0
        private set

    var lineStyle: LineStyle = LineStyle.Single
        private set

    /**
     * roundCorner and cornerRadius are separate fields, and neither setter changes the other.
     */
    fun setRoundCorner(roundCorner: Boolean): PageModeRectangleParameter {
        this.roundCorner = roundCorner
        return this
    }

    /**
     * Default thickness 0.25. No lower bound is enforced, so zero or negative values are kept.
     */
    fun setThickness(thickness: Double): PageModeRectangleParameter {
        this.thickness = thickness
        return this
    }

    fun setCornerRadius(cornerRadius: Double): PageModeRectangleParameter {
        this.cornerRadius = cornerRadius
        return this
    }

    fun setLineStyle(lineStyle: LineStyle): PageModeRectangleParameter {
        this.lineStyle = lineStyle
        return this
    }
}

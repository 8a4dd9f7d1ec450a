package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [PageModePrinter.drawRuledLine] method; it sets the conditions for drawing ruled lines.
 */
class PageModeRuledLineParameter(val xStart: Double, val yStart: Double, val xEnd: Double, val yEnd: Double) {
    /**
     * Specifies the width of the line to be drawn.
     */
    var thickness = 0.25
        private set

    var lineStyle: LineStyle = LineStyle.Single
        private set

    /**
     * Default is a 0.25 single line. Start and end coordinates are fixed at construction.
     */
    fun setThickness(thickness: Double): PageModeRuledLineParameter {
        this.thickness = thickness
        return this
    }

    fun setLineStyle(lineStyle: LineStyle): PageModeRuledLineParameter {
        this.lineStyle = lineStyle
        return this
    }
}

package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [Printer.printRuledLine] method; it sets the conditions for drawing ruled lines.
 *
 * @property width Specifies the width of the line to be drawn (in mm).
 * @property x Horizontal location to start printing the ruled line, relative to the specified alignment (in mm).
 * @property thickness Specifies the width of the line to be drawn.
 */
class RuledLineParameter(val width: Double) {
    /**
     * Only width is fixed at construction. The offset x defaults to 0.0 and thickness to 0.25.
     */
    var x = 0.0
        private set
    var thickness = 0.25
        private set
    var lineStyle: LineStyle = LineStyle.Single
        private set

    /**
     * No validation here, so negative offsets are kept as passed.
     */
    fun setX(x: Double): RuledLineParameter {
        this.x = x
        return this
    }

    fun setThickness(thickness: Double): RuledLineParameter {
        this.thickness = thickness
        return this
    }

    fun setLineStyle(lineStyle: LineStyle): RuledLineParameter {
        this.lineStyle = lineStyle
        return this
    }
}

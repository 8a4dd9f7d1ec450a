package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This is the parameter class used by the [PageModePrinter.endLabel] method.
 * For details, see [PageModePrinter.endLabel].
 */
class LabelParameter {
    /**
     * Specifies whether the label setting is enabled.
     */
    var enable: Boolean = true
        private set

    /**
     * Enabled by default. Pass false to request that the label setting be turned off at endLabel.
     */
    fun setEnable(enable: Boolean): LabelParameter {
        this.enable = enable
        return this
    }
}

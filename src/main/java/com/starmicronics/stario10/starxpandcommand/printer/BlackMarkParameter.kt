package com.starmicronics.stario10.starxpandcommand.printer

/**
 * This class is specified as a parameter to the [Printer.setBlackMark] method; it sets the black mark settings of the receipt printer.
 */
class BlackMarkParameter {
    /**
     * Specifies whether to enable black mark.
     */
    var enable = true
        private set

    /**
     * Black mark detection position.
     */
    var position = BlackMarkPosition.Back
        private set

    /**
     * Black mark is enabled by default, so passing this object unmodified turns the feature on.
     */
    fun setEnable(enable: Boolean): BlackMarkParameter {
        this.enable = enable
        return this
    }

    /**
     * The position is kept even when enable is false, so it takes effect only if enabled.
     */
    fun setPosition(position: BlackMarkPosition): BlackMarkParameter {
        this.position = position
        return this
    }
}

package com.starmicronics.stario10.starxpandcommand.presenter

/**
 * This class is specified as a parameter to the [Presenter.setMode] method; it sets the operation mode of the roll paper presenter.
 */
class ModeParameter {
    /**
     * Holding duration (ms).
     */
    var holdTime: Int = 0
        private set

    /**
     * Specifies whether to enable hold.
     */
    var hold: Boolean = false
        private set

    /**
     * Specifies whether to enable loop.
     */
    var loop: Boolean = false
        private set

    /**
     * Specifies whether to enable retract.
     */
    var retract: Boolean = false
        private set

    /**
     * Stored independently of hold. A nonzero holdTime is kept even while hold stays false, its
     * default.
     */
    fun setHoldTime(holdTime: Int): ModeParameter {
        this.holdTime = holdTime
        return this
    }

    /**
     * All flags default to false, so an untouched ModeParameter requests hold, loop and retract
     * all disabled.
     */
    fun setHold(hold: Boolean): ModeParameter {
        this.hold = hold
        return this
    }

    fun setLoop(loop: Boolean): ModeParameter {
        this.loop = loop
        return this
    }

    /**
     * Each setter overwrites only its own field and returns this, so the last call for a field
     * wins when chained.
     */
    fun setRetract(retract: Boolean): ModeParameter {
        this.retract = retract
        return this
    }
}

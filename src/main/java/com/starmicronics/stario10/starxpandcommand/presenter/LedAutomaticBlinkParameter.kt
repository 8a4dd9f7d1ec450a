package com.starmicronics.stario10.starxpandcommand.presenter

/**
 * This is the class used by the parameter of the [Presenter.setUserLed] method.
 */
class LedAutomaticBlinkParameter(val type: LedType) {
    /**
     * The time, in milliseconds, that the LED should remain illuminated.
     */
    var onTime: Int = 100
        private set

    /**
     * The time, in milliseconds, that the LED should remain unilluminated.
     */
    var offTime: Int = 100
        private set

    /**
     * No validation here, so zero or negative times are kept as passed. Both times default to 100,
     * giving an even 100 ms on, 100 ms off cycle.
     */
    fun setOnTime(onTime: Int): LedAutomaticBlinkParameter {
        this.onTime = onTime
        return this
    }

    /**
     * Returns this so calls chain, e.g. setOnTime(200).setOffTime(50) yields 200 ms lit and 50 ms
     * dark.
     */
    fun setOffTime(offTime: Int): LedAutomaticBlinkParameter {
        this.offTime = offTime
        return this
    }
}

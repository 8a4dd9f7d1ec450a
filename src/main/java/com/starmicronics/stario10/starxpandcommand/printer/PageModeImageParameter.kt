package com.starmicronics.stario10.starxpandcommand.printer

import android.graphics.Bitmap

/**
 * This class sets the conditions for printing an image in page mode.
 */
class PageModeImageParameter(val image: Bitmap, val x: Double, val y: Double, val width: Int) {
    /**
     * To print a monochrome image, this value is used as the reference (threshold) value for
     * setting the black dot.
     */
    var threshold: Int = 127
        private set

    /**
     * Specifies whether to apply gradation (diffusion) to a monochrome image for printing.
     */
    var effectDiffusion: Boolean = false
        private set

    /**
     * Same defaults as ImageParameter: threshold 127, no clamping, and diffusion off.
     */
    fun setThreshold(threshold: Int): PageModeImageParameter {
        this.threshold = threshold
        return this
    }

    /**
     * The x, y and width given at construction are fixed. Only these two fields can change
     * afterwards.
     */
    fun setEffectDiffusion(effectDiffusion: Boolean): PageModeImageParameter {
        this.effectDiffusion = effectDiffusion
        return this
    }
}

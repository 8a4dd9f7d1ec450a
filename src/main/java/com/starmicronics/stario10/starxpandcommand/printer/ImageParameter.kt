package com.starmicronics.stario10.starxpandcommand.printer

import android.graphics.Bitmap

/**
 * This class is specified as a parameter to the [Printer.printImage] method; it sets the conditions for printing images.
 *
 * @property image Bitmap image data to print.
 * @property width Specifies the image print width.
 * @property effectDiffusion Specifies whether to apply the monochrome printing effect that enables the printed image to have gradation.
 * @property threshold Reference color value used to print a monochrome image.
 */
class ImageParameter(val image: Bitmap, val width: Int) {
    var effectDiffusion: Boolean = false
        private set
    /**
     * Default threshold 127 sits at the midpoint of an 8-bit 0 to 255 range. The setter does not
     * clamp it.
     */
    var threshold: Int = 127
        private set

    /**
     * Diffusion defaults to off, so by default the image is printed using threshold alone.
     */
    fun setEffectDiffusion(effectDiffusion: Boolean): ImageParameter {
        this.effectDiffusion = effectDiffusion
        return this
    }

    /**
     * Stored as given. Values outside 0 to 255 are not rejected here.
     */
    fun setThreshold(threshold: Int): ImageParameter {
        this.threshold = threshold
        return this
    }
}

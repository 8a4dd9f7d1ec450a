package com.starmicronics.stario10.util

import android.graphics.Bitmap
import android.graphics.Color
import java.util.Base64

/**
 * Turns a bitmap into 1-bit print data: applyThreshold() or applyErrorDiffusion(), then toBase64()
 * gives the rows (one bit a dot, most significant bit first, 1 printed) in Base64 for the command.
 */
class MonochromeImageConverter(bitmap: Bitmap) {
    private val width = bitmap.width
    private val height = bitmap.height
    private val luminance = IntArray(width * height)
    private val dots = BooleanArray(width * height)

    init {
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        pixels.forEachIndexed { i, pixel ->
            val alpha = Color.alpha(pixel)
            // The integer weights sum to 1000: pure red gives 255*299/1000 = 76.
            val grey = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
            // Transparent parts print as white paper.
            luminance[i] = (grey * alpha + 255 * (255 - alpha)) / 255
        }
    }

    /** A dot is printed where the luminance is below the threshold. */
    fun applyThreshold(threshold: Int) {
        // With threshold 128, luminance 127 prints and 128 does not; 256 prints every dot.
        luminance.forEachIndexed { i, value -> dots[i] = value < threshold }
    }

    /** Floyd-Steinberg error diffusion. */
    fun applyErrorDiffusion() {
        // Diffuses on a copy, so luminance stays as read and either method may run again.
        val error = luminance.map { it.toFloat() }.toFloatArray()
        for (y in 0 until height) {
            for (x in 0 until width) {
                val i = y * width + x
                // The fixed midpoint 128 applies to diffused values, which may stray outside
                // 0..255.
                val printed = error[i] < 128
                dots[i] = printed
                // Luminance 100 prints and passes +100 on; 200 stays white and passes -55.
                val diff = error[i] - if (printed) 0f else 255f
                // Seven, three, five and one sixteenths share the whole error; shares past an edge
                // are dropped.
                if (x + 1 < width) error[i + 1] += diff * 7 / 16
                if (y + 1 < height) {
                    if (x > 0) error[i + width - 1] += diff * 3 / 16
                    error[i + width] += diff * 5 / 16
                    if (x + 1 < width) error[i + width + 1] += diff * 1 / 16
                }
            }
        }
    }

    fun toBase64(): String {
        // Rows pad to whole bytes: width 10 takes 2 bytes a row, the last 6 bits zero.
        val bytesPerRow = (width + 7) / 8
        val data = ByteArray(bytesPerRow * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (dots[y * width + x]) {
                    val index = y * bytesPerRow + x / 8
                    // Dot x 9 sets 0x40 in the row's second byte.
                    data[index] = (data[index].toInt() or (0x80 ushr (x % 8))).toByte()
                }
            }
        }
        return Base64.getEncoder().encodeToString(data)
    }
}

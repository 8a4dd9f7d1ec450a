package com.starmicronics.stario10.starxpandcommand.melodyspeaker

/**
 * This class is used for setting the sound to be played using the `playOneTimeSound` method.
 * For an example, see the [MelodySpeaker] class.
 */
class DriveOneTimeSoundParameter(val source: ByteArray) {
    /**
     * You can set the value to 1 to 10. 1 is the smallest volume, 10 is the largest.
     */
    var volume: Int = -1
        private set

    /**
     * The setter stores the value as given with no range check, so values outside 1 to 10 pass
     * through unchanged. The default -1 is outside that range and marks "not set".
     */
    fun setVolume(volume: Int): DriveOneTimeSoundParameter {
        this.volume = volume
        return this
    }
}

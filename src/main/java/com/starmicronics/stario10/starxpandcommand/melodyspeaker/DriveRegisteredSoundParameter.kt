package com.starmicronics.stario10.starxpandcommand.melodyspeaker

/**
 * This class is specified as a parameter to the [MelodySpeaker.playSound] method;
 * it sets the sound to be played by the melody speaker.
 *
 * @param area Storage area of the sound.
 * @param number Specifies the sound number. The applicable range varies depending on the relevant storage area.
 */
class DriveRegisteredSoundParameter(val area: SoundStorageArea, val number: Int) {
    /**
     * You can set the value to 1 to 10. 1 is the smallest volume, 10 is the largest.
     */
    var volume: Int = -1
        private set

    /**
     * Stored as given without range checking. The default -1 lies outside the documented 1 to 10
     * range, so it stays distinguishable from any value a caller sets.
     */
    fun setVolume(volume: Int): DriveRegisteredSoundParameter {
        this.volume = volume
        return this
    }
}

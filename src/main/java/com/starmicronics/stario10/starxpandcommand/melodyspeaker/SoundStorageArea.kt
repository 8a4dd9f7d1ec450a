package com.starmicronics.stario10.starxpandcommand.melodyspeaker

/**
 * Where a registered sound is stored.
 */
enum class SoundStorageArea {
    /**
     * The parameter converter turns a constant into "area1" or "area2".
     */
    Area1,
    Area2,
}

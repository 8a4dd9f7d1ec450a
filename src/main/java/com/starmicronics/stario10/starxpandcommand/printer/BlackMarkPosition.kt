package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Side of the paper the black mark is on.
 */
enum class BlackMarkPosition {
    /**
     * Through the converter these become "front" and "back".
     */
    Front,
    Back,
}

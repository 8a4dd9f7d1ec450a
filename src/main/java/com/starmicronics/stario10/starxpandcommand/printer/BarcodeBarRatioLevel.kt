package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Wide to narrow bar ratio, as a level around the default.
 */
enum class BarcodeBarRatioLevel {
    /**
     * The converter keeps the inner capitals: LevelPlus1 gives "levelPlus1".
     */
    LevelPlus1,
    Level0,
    LevelMinus1,
}

package com.starmicronics.stario10.starxpandcommand.printer

/**
 * CJK character sets, in priority order when listed.
 */
enum class CjkCharacterType {
    /**
     * A list keeps its order through the converter: ["japanese", "korean"].
     */
    Japanese,
    SimplifiedChinese,
    TraditionalChinese,
    Korean,
}

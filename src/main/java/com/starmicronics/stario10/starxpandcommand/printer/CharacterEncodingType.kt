/*
 * Four CJK encodings and CodePage, converted to names like "simplifiedChinese" and "codePage".
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Character encodings.
 */
enum class CharacterEncodingType {
    Japanese,
    SimplifiedChinese,
    TraditionalChinese,
    Korean,
    CodePage,
}

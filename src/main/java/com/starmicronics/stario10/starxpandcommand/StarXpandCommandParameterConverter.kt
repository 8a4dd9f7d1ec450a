package com.starmicronics.stario10.starxpandcommand

/**
 * Values as a command's parameter map holds them: text as it is, an enum constant by its name
 * with a lower-case first letter (CutType.Partial gives "partial").
 */
internal object StarXpandCommandParameterConverter {
    fun convert(text: String): String = text

    /**
     * Only the first letter changes: FullDirect gives "fullDirect", and UK gives "uK".
     */
    fun convert(value: Enum<*>): String = value.name.replaceFirstChar { it.lowercase() }

    fun convert(values: List<Enum<*>>): List<String> = values.map { convert(it) }
}

package com.starmicronics.stario10.printerspec

/**
 * Whether a model is known by the name the printer reports, or only by its detailed name.
 */
enum class ModelType {
    Named,
    Unnamed,
}

/**
 * The printer model a reported model name stands for.
 */
class ModelSpec private constructor(val modelName: String) {
    /**
     * A name that is blank after trimming counts as Unnamed. create trims it, so "  " gives an
     * empty modelName.
     */
    fun modelType(): ModelType = if (modelName.isBlank()) ModelType.Unnamed else ModelType.Named

    companion object {
        internal fun create(modelName: String) = ModelSpec(modelName.trim())
    }
}

/**
 * The public route to the internal create from outside the module.
 */
fun ModelSpec.Companion.fromModelName(modelName: String): ModelSpec = create(modelName)

/**
 * A model the printer does not name needs the detailed name to be told apart.
 */
fun requiresDetailedName(type: ModelType): Boolean = type == ModelType.Unnamed

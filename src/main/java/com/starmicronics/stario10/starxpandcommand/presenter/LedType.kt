/*
 * Names the presenter's two LEDs; StarXpandCommandParameterConverter turns them into "holding" and
 * "error".
 */
package com.starmicronics.stario10.starxpandcommand.presenter

/**
 * Presenter LEDs.
 */
enum class LedType {
    Holding,
    Error,
}

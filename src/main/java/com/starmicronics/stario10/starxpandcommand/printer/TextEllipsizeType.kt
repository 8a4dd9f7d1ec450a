package com.starmicronics.stario10.starxpandcommand.printer

/**
 * What text longer than its width ends with.
 */
enum class TextEllipsizeType {
    /**
     * Through the converter these become "none" and "end".
     */
    None,
    End,
}

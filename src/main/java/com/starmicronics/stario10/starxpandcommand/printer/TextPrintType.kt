package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Whether text of no content still takes its width.
 */
enum class TextPrintType {
    /**
     * GoneWhenEmpty gives "goneWhenEmpty" through the parameter converter.
     */
    Always,
    GoneWhenEmpty,
}

package com.starmicronics.stario10.command

/**
 * Text areas the printer stores; the code names the area in requests and replies.
 */
enum class TextArea(val code: Byte) {
    /**
     * The codes are the ASCII digits '1' to '3', sent in AreaTextCommand as the byte after '('.
     */
    Area1(0x31),
    Area2(0x32),
    Area3(0x33),
}

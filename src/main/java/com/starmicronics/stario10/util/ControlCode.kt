package com.starmicronics.stario10.util

/**
 * ASCII control codes used in printer commands and replies.
 */
enum class ControlCode(val value: Byte) {
    /**
     * All values stay below 0x80, so the Int literals fit Byte.
     */
    NULL(0x00),
    SOH(0x01),
    ETX(0x03),
    EOT(0x04),
    ENQ(0x05),
    ACK(0x06),
    LF(0x0A),
    CR(0x0D),
    ETB(0x17),
    ESC(0x1B),
    FS(0x1C),
    GS(0x1D),
    RS(0x1E);

    fun toByte(): Byte = value
}

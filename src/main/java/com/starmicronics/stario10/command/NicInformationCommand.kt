package com.starmicronics.stario10.command

import com.starmicronics.stario10.util.ControlCode

/**
 * Asks the network interface for its information block, in the given reply version.
 */
object NicInformationCommand {
    enum class Version(val major: Byte, val minor: Byte, val patch: Byte) {
        V1_0_0(1, 0, 0),
    }

    /**
     * The version's three bytes go last, major first, so V1_0_0 sends 1, 0, 0.
     */
    fun create(version: Version): ByteArray = byteArrayOf(
        ControlCode.ESC.value, ControlCode.GS.value, 0x29, 0x4E, version.major, version.minor, version.patch
    )
}

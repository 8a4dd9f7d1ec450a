/*
 * Extracts a NIC information reply from a byte stream and decodes it into a StarNicInformation.
 * parse finds the text STR_BCAST, reads the reply length stored 24 bytes after it, waits until
 * that many bytes are available, and copies the block out. Four helpers then fill the object from
 * the basic, config, device and host status sections, each found through a two-byte offset near
 * the block start. The object is stored for getInformation only when the model name is present
 * and, for models that need it, nameDetail was read. Any exception while decoding turns into a
 * Failure result.
 */
package com.starmicronics.stario10.commandparser

import android.util.Range
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.command.NicInformationCommand
import com.starmicronics.stario10.extension.toUnsignedInt
import com.starmicronics.stario10.extension.trimByte
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.StarNicInformation
import com.starmicronics.stario10.printerspec.ModelSpec
import com.starmicronics.stario10.printerspec.fromModelName
import com.starmicronics.stario10.printerspec.requiresDetailedName
import com.starmicronics.stario10.util.ControlCode.NULL
import com.starmicronics.stario10.util.MacAddressConverter
import com.starmicronics.stario10.util.MacAddressFormatter
import java.math.BigInteger

// parses the NIC information response
class NicInfoParser : CommandParser {

    /**
     * Holds the result of parsing the response.
     */
    private var information: StarNicInformation? = null

    /**
     * A getter, so a new V1_0_0 command list is built on every read.
     */
    override val commandBytes: List<Byte>
        get() = NicInformationCommand.create(NicInformationCommand.Version.V1_0_0).toList()

    /**
     * Retrieves parsed information from the response.
     */
    fun getInformation(): StarNicInformation {
        // Throws StarIO10UnknownException until a parse has reached setInformation. After that it
        // returns the last stored object.
        return information ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unexpectedError())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    /**
     * The two-byte offset at 30 gives the device section start, and the section's own two-byte
     * length at that start gives endPosition = start + length. The fields are NULL-trimmed UTF-8
     * strings of 32, 32, 64 and 32 bytes. Reading stops once the next field would start at or past
     * endPosition, which leaves the later fields unset.
     */
    private fun parseDeviceStrings(information: StarNicInformation, data: List<Byte>) {
        var startPosition = BigInteger(
            data.toByteArray().copyOfRange(
                DEVICE_BLOCK_OFFSET_POSITION,
                DEVICE_BLOCK_OFFSET_POSITION + 2
            )
        ).toInt()

        val endPosition = BigInteger(
            data.toByteArray().copyOfRange(
                startPosition,
                startPosition + 2
            )
        ).toInt() + startPosition

        // Skips the length field itself. For example, offset 200 with length 160 gives endPosition
        // 360, and the first string starts at 202.
        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        information.deviceManufacture = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 32
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 32
        if (endPosition <= startPosition) {
            return
        }

        information.deviceCommandSet = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 32
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 32
        if (endPosition <= startPosition) {
            return
        }

        information.deviceModel = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 64
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 64
        if (endPosition <= startPosition) {
            return
        }

        information.deviceClass = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 32
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )
    }

    override fun parse(data: List<Byte>, available: Int): ParseResult {
        if (available < MIN_RESPONSE_LENGTH) {
            return ParseResult(ParseStatus.Incomplete)
        }

        // The whole list is decoded, not only the first available bytes. With US_ASCII each byte
        // becomes one char, so the index of STR_BCAST in the string is also its byte index.
        val response = String(data.toByteArray(), Charsets.US_ASCII)

        val extractionStartPosition = response.indexOf(STR_BCAST)
        if (extractionStartPosition == -1) {
            return ParseResult(ParseStatus.Incomplete)
        }

        // The version can come from anywhere in the response. "RS1.2.3" matches and becomes
        // "1.2.3" once substring(2) drops "RS". No match gives Incomplete.
        val versionMatch = Regex(VERSION_REGEX).find(response) ?: return ParseResult(ParseStatus.Incomplete)

        val version = versionMatch.value

        // BigInteger reads the two bytes as a two's-complement big-endian value, so 0x01 0x2C
        // gives 300.
        val lengthOfReceipt = BigInteger(
            data.toByteArray().copyOfRange(
                extractionStartPosition + 24,
                extractionStartPosition + 26
            )
        ).toInt()

        // The length counts from the start of STR_BCAST. A header at index 10 with length 300 ends
        // at 310, exclusive.
        val extractionEndPosition = extractionStartPosition + lengthOfReceipt

        // Nothing is decoded until the whole block has arrived.
        if (available < extractionEndPosition) {
            return ParseResult(ParseStatus.Incomplete)
        }

        val responseData = data.toByteArray()
            .copyOfRange(extractionStartPosition, extractionEndPosition)
            .toList()

        try {
            val information = StarNicInformation()
            information.responseVersion = version.substring(2)

            // All four helpers must run before the checks below, which read deviceModel and
            // nameDetail. Their offsets are relative to responseData, where STR_BCAST is byte 0.
            parseBasicInfo(information, responseData)
            parseConfig(information, responseData)
            parseDeviceStrings(information, responseData)
            parseHostStatus(information, responseData)

            // A device section that ended before the model field leaves deviceModel null, and the
            // reply is reported as Failure.
            val model = information.deviceModel
                ?: return ParseResult(ParseStatus.Failure)

            val printerSpec = ModelSpec.Companion
                .fromModelName(model)

            val shouldDefineDetailedName =
                requiresDetailedName(printerSpec.modelType())

            // For models that need a detailed name, a host status section that stopped before
            // nameDetail gives Incomplete instead of Success, and nothing is stored.
            if (shouldDefineDetailedName && information.nameDetail == null) {
                return ParseResult(ParseStatus.Incomplete)
            }
            setInformation(information)
        } catch (e: Exception) {
            // Offsets or lengths that point outside responseData make copyOfRange or indexing
            // throw, which is reported here as Failure. Any information stored by an earlier parse
            // is kept.
            return ParseResult(ParseStatus.Failure)
        }

        // The range is end-exclusive over the original data and matches the span copied into
        // responseData.
        return ParseResult(
            ParseStatus.Success,
            Range<Int>(extractionStartPosition, extractionEndPosition)
        )
    }

    /**
     * Finds the config section through the offset at 28 and its length, like the other helpers.
     * Each flag field is two ASCII bytes, NULL-trimmed and parsed as Int: 0 means true, 1 means
     * false and any other number gives null. Text that is not a number leaves the field as it was.
     * Addresses are four raw bytes printed as dotted decimal.
     */
    private fun parseConfig(information: StarNicInformation, data: List<Byte>) {
        var startPosition = BigInteger(
            data.toByteArray().copyOfRange(
                CONFIG_BLOCK_OFFSET_POSITION,
                CONFIG_BLOCK_OFFSET_POSITION + 2
            )
        ).toInt()

        val endPosition = BigInteger(
            data.toByteArray().copyOfRange(
                startPosition,
                startPosition + 2
            )
        ).toInt() + startPosition

        // This is the same bound test the other helpers make, done before skipping the length
        // field. A length of 2 or less means the section holds no fields.
        if (endPosition <= startPosition + 2) {
            return
        }

        startPosition += 2

        try {
            // The bytes '0' and NULL trim to "0" and give configPrint = true. "ab" throws
            // NumberFormatException, so configPrint is left untouched.
            val printConfig = trimByte(
                    String(
                        data.toByteArray().copyOfRange(
                            startPosition,
                            startPosition + 2
                        ), Charsets.UTF_8
                    ),
                    NULL.toByte()
                ).toInt()
            information.configPrint = when (printConfig) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (e: NumberFormatException) {
            //discard
        }

        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        information.configIPAddress =
            "${toUnsignedInt(data[startPosition])}.${toUnsignedInt(data[startPosition + 1])}.${toUnsignedInt(data[startPosition + 2])}.${
                toUnsignedInt(
                    data[startPosition + 3]
                )
            }"

        startPosition += 4
        if (endPosition <= startPosition) {
            return
        }

        information.configSubnetMask =
            "${toUnsignedInt(data[startPosition])}.${toUnsignedInt(data[startPosition + 1])}.${toUnsignedInt(data[startPosition + 2])}.${
                toUnsignedInt(
                    data[startPosition + 3]
                )
            }"

        startPosition += 4
        if (endPosition <= startPosition) {
            return
        }

        information.configGateway =
            "${toUnsignedInt(data[startPosition])}.${toUnsignedInt(data[startPosition + 1])}.${toUnsignedInt(data[startPosition + 2])}.${
                toUnsignedInt(
                    data[startPosition + 3]
                )
            }"

        startPosition += 4
        if (endPosition <= startPosition) {
            return
        }

        try {
            val dhcp = trimByte(
                String(
                    data.toByteArray().copyOfRange(
                        startPosition,
                        startPosition + 2
                    ), Charsets.UTF_8
                ),
                NULL.toByte()
            )
                .toInt()
            information.dhcp = when (dhcp) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (e: NumberFormatException) {
            //discard
        }

        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        try {
            val rarp = trimByte(
                    String(
                        data.toByteArray().copyOfRange(
                            startPosition,
                            startPosition + 2
                        ), Charsets.UTF_8
                    ),
                    NULL.toByte()
                )
                .toInt()
            information.rarp = when (rarp) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (e: NumberFormatException) {
            //discard
        }

        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        try {
            val multiSession = trimByte(
                String(
                    data.toByteArray().copyOfRange(
                        startPosition,
                        startPosition + 2
                    ), Charsets.UTF_8
                ),
                NULL.toByte()
            )
                .toInt()
            information.multiSession = when (multiSession) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (e: NumberFormatException) {
            //discard
        }
    }

    private fun setInformation(information: StarNicInformation) {
        this.information = information
    }

    /**
     * Host status section: a 64-byte host name, a two-byte port, a four-byte address, 32 raw
     * status bytes, a 64-byte nameDetail and a 32-byte serial number. Each field is read only if
     * it starts before endPosition.
     */
    private fun parseHostStatus(information: StarNicInformation, data: List<Byte>) {
        var startPosition = BigInteger(
            data.toByteArray().copyOfRange(
                HOST_STATUS_BLOCK_OFFSET_POSITION,
                HOST_STATUS_BLOCK_OFFSET_POSITION + 2
            )
        ).toInt()

        val endPosition = BigInteger(
            data.toByteArray().copyOfRange(
                startPosition,
                startPosition + 2
            )
        ).toInt() + startPosition

        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        information.hostName = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 64
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 64
        if (endPosition <= startPosition) {
            return
        }

        // The port is a two-byte unsigned big-endian value.
        information.usedPort = BigInteger(
            1,
            data.toByteArray().copyOfRange(
                startPosition,
                startPosition + 2
            )
        ).toInt()

        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        information.usedIPAddress =
            "${toUnsignedInt(data[startPosition])}.${toUnsignedInt(data[startPosition + 1])}.${toUnsignedInt(data[startPosition + 2])}.${
                toUnsignedInt(
                    data[startPosition + 3]
                )
            }"

        startPosition += 4
        if (endPosition <= startPosition) {
            return
        }

        // Kept as raw bytes with no decoding, unlike the string fields around it.
        information.deviceStatus = data.toByteArray().copyOfRange(
            startPosition,
            startPosition + 32
        ).toList()

        startPosition += 32
        if (endPosition <= startPosition) {
            return
        }

        // nameDetail stays null when the section ends before this point, and parse turns that into
        // Incomplete for models that require it.
        information.nameDetail = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 64
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 64
        if (endPosition <= startPosition) {
            return
        }

        information.productSerialNumber = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 32
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )
    }

    /**
     * Basic section, found through the offset at 26. Its fields in order: a 16-byte name, three
     * 8-byte version strings, a two-byte ASCII ipVersion, six MAC bytes in a ten-byte slot, then
     * the address, a 16-byte protocol string, the subnet mask and the gateway.
     */
    private fun parseBasicInfo(information: StarNicInformation, data: List<Byte>) {
        var startPosition = BigInteger(
            data.toByteArray().copyOfRange(
                BASIC_BLOCK_OFFSET_POSITION,
                BASIC_BLOCK_OFFSET_POSITION + 2
            )
        ).toInt()

        val endPosition = BigInteger(
            data.toByteArray().copyOfRange(
                startPosition,
                startPosition + 2
            )
        ).toInt() + startPosition

        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        information.name = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 16
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 16
        if (endPosition <= startPosition) {
            return
        }

        information.firmwareVersionMain = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 8
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 8
        if (endPosition <= startPosition) {
            return
        }

        information.firmwareVersionBoot = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 8
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 8
        if (endPosition <= startPosition) {
            return
        }

        information.pldRevision = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 8
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 8
        if (endPosition <= startPosition) {
            return
        }

        try {
            information.ipVersion = trimByte(
                String(
                    data.toByteArray().copyOfRange(
                        startPosition,
                        startPosition + 2
                    ), Charsets.UTF_8
                ),
                NULL.toByte()
            )
                .toInt()
        } catch (e: NumberFormatException) {
            //discard
        }

        startPosition += 2
        if (endPosition <= startPosition) {
            return
        }

        information.macAddress = MacAddressConverter.fromBytes(
            data.toByteArray().copyOfRange(
                startPosition,
                startPosition + 6
            )
        )
        // The converted MAC string is passed through MacAddressFormatter and overwritten in place.
        information.macAddress = MacAddressFormatter.format(information.macAddress)

        // Advances by 10 though only 6 bytes were read, so the four bytes after the MAC are
        // skipped and the IP address starts 10 bytes after the MAC start.
        startPosition += 10
        if (endPosition <= startPosition) {
            return
        }

        information.ipAddress =
            "${toUnsignedInt(data[startPosition])}.${toUnsignedInt(data[startPosition + 1])}.${toUnsignedInt(data[startPosition + 2])}.${
                toUnsignedInt(
                    data[startPosition + 3]
                )
            }"

        startPosition += 4
        if (endPosition <= startPosition) {
            return
        }

        information.ipAddressProtocol = trimByte(
            String(
                data.toByteArray().copyOfRange(
                    startPosition,
                    startPosition + 16
                ), Charsets.UTF_8
            ),
            NULL.toByte()
        )

        startPosition += 16
        if (endPosition <= startPosition) {
            return
        }

        information.subnetMask =
            "${toUnsignedInt(data[startPosition])}.${toUnsignedInt(data[startPosition + 1])}.${toUnsignedInt(data[startPosition + 2])}.${
                toUnsignedInt(
                    data[startPosition + 3]
                )
            }"

        startPosition += 4
        if (endPosition <= startPosition) {
            return
        }

        information.gateway =
            "${toUnsignedInt(data[startPosition])}.${toUnsignedInt(data[startPosition + 1])}.${toUnsignedInt(data[startPosition + 2])}.${
                toUnsignedInt(
                    data[startPosition + 3]
                )
            }"
    }

    companion object {
        /**
         * Matches "RS" followed by dotted numbers with at least one dot, such as "RS1.0" but not
         * "RS1".
         */
        const val VERSION_REGEX = "RS[0-9]+(\\.[0-9]+)+"

        /**
         * parse returns Incomplete, without searching, when fewer bytes than this are available.
         */
        private const val MIN_RESPONSE_LENGTH = 302
        private const val STR_BCAST = "STR_BCAST"

        // positions of the two-byte offsets of each information block
        private const val BASIC_BLOCK_OFFSET_POSITION = 26
        /**
         * The offsets stored at these positions are indices within responseData, counted from the
         * first byte of STR_BCAST.
         */
        private const val CONFIG_BLOCK_OFFSET_POSITION = 28
        private const val DEVICE_BLOCK_OFFSET_POSITION = 30
        private const val HOST_STATUS_BLOCK_OFFSET_POSITION = 32
    }
}

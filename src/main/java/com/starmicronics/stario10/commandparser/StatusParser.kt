/*
 * Requests the printer's four status bytes, N1 to N4, and decodes them into a StarPrinterStatus.
 * parse expects the bytes at the start of the buffer and checks each one with isStatusByte. It
 * folds their bits into one status object that is created on first use and reused by later calls.
 * The status getter fails until at least one byte has been applied.
 */
package com.starmicronics.stario10.commandparser

import android.util.Range
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.command.StatusByteCommand
import com.starmicronics.stario10.command.StatusByteCommand.Builder.StatusByte
import com.starmicronics.stario10.command.StatusRequestCommand
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.util.ByteBits

class StatusParser : CommandParser {
    companion object {
        /**
         * A status byte has bit 0 clear, bit 4 set and bit 7 clear. For example, 0x10 passes,
         * while 0x11 and 0x90 fail.
         */
        fun Byte.isStatusByte(): Boolean {
            return !(ByteBits(this).isSet(ByteBits.bit0)) && ByteBits(this).isSet(ByteBits.bit4) && !(ByteBits(this).isSet(ByteBits.bit7))
        }

    }

    private var statusValue: StarPrinterStatus? = null
    val status: StarPrinterStatus
        get() {
            return statusValue ?: StarIO10UnknownException(StarIO10ErrorMessage.UNKNOWN_EXCEPTION.message()).let {
                Logger.of(this).i { Logger.exception(it) }
                throw it
            }
        }

    /**
     * Rebuilt on every access: the status request command, followed by one status byte command
     * each for N1 to N4, in that order.
     */
    override val commandBytes: List<Byte>
        get() {
            val asci = StatusRequestCommand.Builder.create().toList().toMutableList()
            asci.addAll(StatusByteCommand.Builder.create(StatusByte.N1).toList())
            asci.addAll(StatusByteCommand.Builder.create(StatusByte.N2).toList())
            asci.addAll(StatusByteCommand.Builder.create(StatusByte.N3).toList())
            asci.addAll(StatusByteCommand.Builder.create(StatusByte.N4).toList())
            return asci
        }

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        if (length == 0) {
            return ParseResult(ParseStatus.Incomplete)
        }

        val statusTypes = listOf(StatusByte.N1, StatusByte.N2, StatusByte.N3, StatusByte.N4)
        // Bytes are applied one at a time. Example: length 2 applies N1 and N2, then returns
        // Incomplete at index 2. An invalid byte returns Failure after the earlier bytes have
        // already changed the status.
        statusTypes.forEachIndexed { index, type ->
            if (length - 1 < index) {
                return ParseResult(ParseStatus.Incomplete)
            }
            if (!data[index].isStatusByte()) {
                return ParseResult(ParseStatus.Failure)
            }
            statusValue = (statusValue ?: StarPrinterStatus()).apply {
                applyStatusByte(
                    type,
                    data[index]
                )
            }
        }
        // The Success range spans indices 0 to 4, the four status bytes.
        return ParseResult(ParseStatus.Success, Range(0, statusTypes.count()))
    }

    /**
     * Copies selected bits of one byte onto status fields and returns the same object. Types other
     * than N1 to N4 leave it unchanged.
     */
    private fun StarPrinterStatus.applyStatusByte(
        type: StatusByte,
        byte: Byte
    ): StarPrinterStatus {
        return when (type) {
            StatusByte.N1 -> {
                this.drawerOpenCloseSignal =
                    ByteBits(byte).isSet(ByteBits.bit2)
                this.hasError =
                    ByteBits(byte).isSet(ByteBits.bit3)
                this
            }
            StatusByte.N2 -> {
                this.coverOpen =
                    ByteBits(byte).isSet(ByteBits.bit2)
                // N3 bit 5 also reports an unrecoverable error; either one sets the flag.
                this.detailInternal.unrecoverableError =
                    ByteBits(byte).isSet(ByteBits.bit6)

                this
            }
            StatusByte.N3 -> {
                this.detailInternal.paperSeparatorError =
                    ByteBits(byte).isSet(ByteBits.bit2)
                this.detailInternal.cutterError =
                    ByteBits(byte).isSet(ByteBits.bit3)
                // N2 assigns this flag and N3 ORs into it, so N2 must be applied first, which the
                // list order in parse ensures. Example: N2 bit 6 clear and N3 bit 5 set yields
                // true.
                this.detailInternal.unrecoverableError =
                    this.detailInternal.unrecoverableError || ByteBits(byte).isSet(ByteBits.bit5)
                this
            }
            StatusByte.N4 -> {
                this.paperNearEmpty =
                    ByteBits(byte).isSet(ByteBits.bit3)
                this.paperEmpty =
                    ByteBits(byte).isSet(ByteBits.bit6)
                this
            }
            else -> this
        }
    }
}

/*
 * Performs Ultralight EV1 card commands by passing a command selector, an int parameter table,
 * input bytes and a receive buffer to CardsJni's RFCmdIoctl, and sends raw commands through
 * sdkRFCmdPassThrought. Each method allocates its own buffers, so calls share no state. A native
 * return of exactly 1 means success. Reading methods then return a copy of the reported number of
 * received bytes, while the int methods copy the response only to log it and return 0. Any other
 * return gives null or -1. No exceptions are caught, so null arguments or oversized reported
 * lengths throw to the caller.
 */
package com.dorvovan.oaf.apiv3.card.ultralight;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libcards.CardsJni;

public class UltralightEV1CardHandlerImpl implements UltralightEV1CardHandler {
    private Context mContext;

    /**
     * Selectors passed as the first RFCmdIoctl argument to choose the card command.
     */
    private static final int MIFARE_UL_EV1_GET_VERSION = 1;
    private static final int MIFARE_UL_EV1_READ = 2;
    private static final int MIFARE_UL_EV1_FAST_READ = 3;
    private static final int MIFARE_UL_EV1_WRITE = 4;
    private static final int MIFARE_UL_EV1_COMPATIBILITY_WRITE = 5;
    private static final int MIFARE_UL_EV1_READ_CNT = 6;
    private static final int MIFARE_UL_EV1_INCR_CNT = 7;
    private static final int MIFARE_UL_EV1_PWD_AUTH = 8;
    private static final int MIFARE_UL_EV1_READ_SIG = 9;
    private static final int MIFARE_UL_EV1_CHECK_TEARING_EVENT = 10;
    private static final int MIFARE_UL_EV1_VCSL = 11;


    /* package */UltralightEV1CardHandlerImpl(Context context) {
        mContext = context;
    }

    @Override
    public byte[] getCardVersion() {
        byte[] data = null;
        byte[] recData = new byte[64];
        int[] revLenArr = new int[1];
        // The version request takes no parameters, so the input command and parameter table are
        // both empty and the input length is 0.
        byte[] inputCmd = {};
        int[] dataBuffTable = {};
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_GET_VERSION,
                dataBuffTable, inputCmd, 0, recData, revLenArr);
        LogUtils.debug("getCardVersion RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        // Success is ret == 1 here, not 0. The copied length comes from revLenArr[0], and a value
        // over 64 would make arraycopy throw out of the method.
        if (ret == 1) {
            int length = revLenArr[0];
            data = new byte[length];
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("version data:{}", ByteUtils.byteArray2HexString(data));
        }
        return data;
    }

    @Override
    public int authority(byte[] pwd) {
        byte[] recData = new byte[128];
        int[] revLenArr = new int[1];
        int[] dataBuffTable = {};
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_PWD_AUTH,
                dataBuffTable, pwd, pwd.length, recData, revLenArr);
        LogUtils.debug("authority RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        if (ret == 1) {
            int length = revLenArr[0];
            byte[] data = new byte[length];;
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("authority data:{}", ByteUtils.byteArray2HexString(data));
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] read(byte blockNo) {
        LogUtils.debug("read address:{}", blockNo);
        byte[] data = null;
        byte[] recData = new byte[128];
        int[] revLenArr = new int[1];
        byte[] inputCmd = {};
        // The byte block number widens to int with sign extension, so block 0x80 is passed as
        // -128.
        int[] dataBuffTable = {blockNo};
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_READ,
                dataBuffTable, inputCmd, 0, recData, revLenArr);
        LogUtils.debug("read RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        if (ret == 1) {
            int length = revLenArr[0];
            data = new byte[length];
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("read data:{}", ByteUtils.byteArray2HexString(data));
        }
        return data;
    }

    @Override
    public byte[] fastRead(byte startBlockNo, byte endBlockNo) {
        LogUtils.debug("fastRead minAddress:{} maxAddress:{}", startBlockNo, endBlockNo);
        byte[] data = null;
        // The response holds 4 bytes for each page of the inclusive start to end range.
        byte[] recData = new byte[Math.max(128, ((endBlockNo & 0xFF) - (startBlockNo & 0xFF) + 1) * 4)];
        int[] revLenArr = new int[1];
        byte[] inputCmd = {};
        // Both page numbers go in the parameter table. The buffer size above masks them with 0xFF:
        // pages 4 to 63 give 60 pages and 240 bytes. Fewer than 32 pages, or an end below the
        // start (10 to 5 gives -16), keeps the 128-byte minimum.
        int[] dataBuffTable = {startBlockNo, endBlockNo};
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_FAST_READ,
                dataBuffTable, inputCmd, 0, recData, revLenArr);
        LogUtils.debug("fastRead RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        if (ret == 1) {
            int length = revLenArr[0];
            data = new byte[length];
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("fastRead data:{}", ByteUtils.byteArray2HexString(data));
        }
        return data;
    }

    @Override
    public int write(byte blockNo, byte[] writeData, boolean isCompatibility) {
        LogUtils.debug("write address:{} writeData:{} isCompatibility:{}", blockNo, ByteUtils.byteArray2HexString(writeData), isCompatibility);
        byte[] recData = new byte[128];
        int[] revLenArr = new int[1];
        int[] dataBuffTable = {blockNo};
        int ret = 0;
        // isCompatibility picks the compatibility-write selector (5) over the plain write (4).
        // Both calls send the whole writeData with its length and the block number in the table.
        if (isCompatibility) {
            ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_COMPATIBILITY_WRITE,
                    dataBuffTable, writeData, writeData.length, recData, revLenArr);
        } else {
            ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_WRITE,
                    dataBuffTable, writeData, writeData.length, recData, revLenArr);
        }
        LogUtils.debug("write RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        // The response is copied only for the debug log. The caller sees 0 on ret == 1 and -1
        // otherwise.
        if (ret == 1) {
            int length = revLenArr[0];
            byte[] data = new byte[length];
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("write data:{}", ByteUtils.byteArray2HexString(data));
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] readCNT(byte count_no) {
        LogUtils.debug("readCNT address:{}", count_no);
        byte[] data = null;
        byte[] recData = new byte[64];
        int[] revLenArr = new int[1];
        byte[] inputCmd = {};
        // The counter number is the only table entry, and no input bytes are sent.
        int[] dataBuffTable = {count_no};
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_READ_CNT,
                dataBuffTable, inputCmd, 0, recData, revLenArr);
        LogUtils.debug("readCNT RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        if (ret == 1) {
            int length = revLenArr[0];
            data = new byte[length];
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("readCNT:{}", ByteUtils.byteArray2HexString(data));
        }
        return data;
    }

    @Override
    public int increaseCNT(byte count_no, byte[] data) {
        LogUtils.debug("increaseCNT address:{} data:{}", count_no, ByteUtils.byteArray2HexString(data));
        byte[] recData = new byte[128];
        int[] revLenArr = new int[1];
        int[] dataBuffTable = {count_no};

        // The increment value is passed as raw input bytes with their full length. Its size and
        // byte order are not checked here.
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_INCR_CNT,
                dataBuffTable, data, data.length, recData, revLenArr);
        LogUtils.debug("increaseCNT RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        if (ret == 1) {
            int length = revLenArr[0];
            byte[] data1 = new byte[length];
            System.arraycopy(recData, 0, data1, 0, length);
            LogUtils.debug("increaseCNT data:{}", ByteUtils.byteArray2HexString(data1));
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] readSIG() {
        LogUtils.debug("readSIG");
        byte[] data = null;
        byte[] recData = new byte[64];
        int[] revLenArr = new int[1];
        byte[] inputCmd = {};
        // Unlike getCardVersion, the table holds one entry of value 0 rather than being empty.
        int[] dataBuffTable = new int[1];
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_READ_SIG,
                dataBuffTable, inputCmd, 0, recData, revLenArr);
        LogUtils.debug("readSIG RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        if (ret == 1) {
            int length = revLenArr[0];
            data = new byte[length];
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("readSIG:{}", ByteUtils.byteArray2HexString(data));
        }
        return data;
    }

    @Override
    public int checkTearingEvent(byte count_no) {
        LogUtils.debug("checkTearingEvent address:{}", count_no);
        byte[] recData = new byte[128];
        int[] revLenArr = new int[1];
        byte[] inputCmd = {};
        int[] dataBuffTable = {count_no};
        int ret = CardsJni.getInstance().RFCmdIoctl(MIFARE_UL_EV1_CHECK_TEARING_EVENT,
                dataBuffTable, inputCmd, 0, recData, revLenArr);
        LogUtils.debug("checkTearingEvent RFCmdIoctl ret:{} outLen:{}", ret, revLenArr[0]);
        // Only ret == 1 counts as success. The response bytes are logged and discarded, so the
        // caller learns only 0 or -1.
        if (ret == 1) {
            int length = revLenArr[0];
            byte[] data = new byte[length];
            System.arraycopy(recData, 0, data, 0, length);
            LogUtils.debug("checkTearingEvent data:{}", ByteUtils.byteArray2HexString(data));
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] exchangeCmd(byte[] sendData) {
        LogUtils.debug("exchangeCmd send:{}", ByteUtils.byteArray2HexString(sendData));
        // The receive buffer is 256 bytes, and the same capacity is passed to the pass-through
        // call as its last argument.
        byte[] recData = new byte[256];
        byte[] data = null;

        //1代表pcd类型为非接
        int ret =  CardsJni.getInstance().sdkRFCmdPassThrought(1, sendData,
                sendData.length, recData, 256);
        LogUtils.debug("exchangeCmd sdkRFCmdPassThrought ret:{} outLen:{}", ret);
        // The pass-through return value serves as the response length. A positive ret copies that
        // many bytes, and zero or negative returns null.
        if (ret > 0) {
            data = new byte[ret];
            System.arraycopy(recData, 0, data, 0, ret);
            LogUtils.debug("exchangeCmd receive:{}", ByteUtils.byteArray2HexString(data));
        }
        return data;
    }
}

/*
 * Runs Ultralight C card operations (key authentication, 4-byte block write, block read and raw
 * command exchange) through the native Ddi.ddi_rf_ioctl_for_java call, with a control code
 * selecting the operation. Each method allocates its own 100-byte input buffer, length array and
 * 1024-byte output buffer, so calls share no state. Any exception or missing native method ends as
 * -1 or null.
 */
package com.dorvovan.oaf.apiv3.card.ultralight;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface.Ddi;

public class UltralightCCardHandlerImpl implements UltralightCCardHandler {
    private Context mContext;

    /**
     * Control codes passed as the first argument of Ddi.ddi_rf_ioctl_for_java to select the
     * operation.
     */
    private static final int DDI_RF_CTL_ULC_AUTH = 62;
    private static final int DDI_RF_CTL_ULC_WRITE_BLOCK = 61;
    private static final int DDI_RF_CTL_ULC_READ_BLOCK = 60;
    private static final int DDI_RF_CTL_ULC_EXCHANGE = 63;


    /* package */UltralightCCardHandlerImpl(Context context) {
        mContext = context;
    }

    @Override
    public int authority(byte[] key) {
        int ret;
        try {
            byte[] lParam = new byte[100];
            int[] outLen = new int[10];
            byte[] oParam = new byte[1024];
            // Only the first 16 key bytes are copied and sent. A shorter key returns -2 before any
            // native call, and a null key throws inside the try and yields -1.
            if (key.length < 16) {
                LogUtils.error("write_data length error");
                return -2;
            }
            System.arraycopy(key, 0, lParam, 0, 16);

            ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_ULC_AUTH, 16, lParam, outLen, oParam);
            if (ret != 0) {
                LogUtils.error("ulc_auth_key error,ret = "+ret);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Native codes are remapped: 0 stays 0, -7 becomes -4, -6 becomes -2, and anything else
        // becomes -1, so a native -3 reaches the caller as -1.
        if (ret == 0) {
            return 0;
        } else if(ret == -7) {
            return -4;
        } else if(ret == -6) {
            return -2;
        } else {
            return -1;
        }
    }

    @Override
    public int writeBlock(byte blockNo, byte[] data) {
        int ret;
        try {
            byte[] lParam = new byte[100];
            int[] outLen = new int[10];
            byte[] oParam = new byte[1024];
            // The block number is the first input byte, and the input length passed below is 1.
            lParam[0] = blockNo;
            if (data.length < 4) {
                LogUtils.error("write_data length error");
                return -2;
            }
            // The 4 data bytes travel in the output buffer with outLen[0] set to 4, not in the
            // input buffer. Bytes past the fourth are ignored.
            outLen[0] = 4;
            System.arraycopy(data, 0, oParam, 0, 4);

            ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_ULC_WRITE_BLOCK, 1, lParam, outLen, oParam);
            if (ret != 0) {
                LogUtils.error("ulc_write_block error,ret = "+ret);
            }
        } catch (Exception | NoSuchMethodError| UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }

        if (ret == 0) {
            return 0;
        } else if(ret == -7) {
            return -4;
        } else if(ret == -6) {
            return -2;
        } else {
            return -1;
        }
    }

    @Override
    public byte[] readBlock(byte blockNo) {
        byte[] reData;
        int nLength;
        try {
            byte[] lParam = new byte[100];
            int[] outLen = new int[10];
            byte[] oParam = new byte[1024];
            lParam[0] = blockNo;
            int ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_ULC_READ_BLOCK, 1, lParam, outLen, oParam);
            if (ret != 0) {
                LogUtils.error("ulc_read_block error,ret = "+ret);
                return null;
            } else {
                LogUtils.debug("read data len:{}", outLen[0]);
                // The length reported in outLen[0] sizes the result. A value above 1024 makes the
                // copy throw, which is caught and returns null.
                nLength = outLen[0];
                reData = new byte[nLength];
                System.arraycopy(oParam, 0, reData, 0, nLength);
            }
        } catch (Exception | NoSuchMethodError| UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
        return reData;
    }

    @Override
    public byte[] exchangeCmd(byte[] sendData) {
        byte[] reData;
        int nLength;
        try {
            byte[] lParam = new byte[100];
            int[] outLen = new int[10];
            byte[] oParam = new byte[1024];
            // Input is a 4-byte length from ByteUtils.int2ByteArray followed by the command bytes,
            // so a 10-byte command sends 14 bytes. A command longer than 96 bytes overflows the
            // 100-byte buffer, so the copy throws and null is returned.
            int nSend = sendData.length;
            System.arraycopy(ByteUtils.int2ByteArray(nSend), 0, lParam, 0, 4);
            System.arraycopy(sendData, 0, lParam, 4, nSend);
            LogUtils.debug("lParam:{}", ByteUtils.byteArray2HexString(lParam));
            int ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_ULC_EXCHANGE, nSend + 4, lParam, outLen, oParam);
            if (ret != 0) {
                LogUtils.error("ulc_exchange_cmd error,ret = "+ret);
                return null;
            } else {
                LogUtils.debug("exchange cmd len:{}", outLen[0]);
                nLength = outLen[0];
                reData = new byte[nLength];
                System.arraycopy(oParam, 0, reData, 0, nLength);
            }
        } catch (Exception | NoSuchMethodError| UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
        return reData;
    }
}

/*
 * Forwards every call to the ReaderDevice singleton. Only activation translates its reply, and the
 * other calls return the device code unchanged.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import com.dorvovan.external.device.ReaderDevice;

/**
 * @brief 外接读卡器：通过外接设备 ReaderDevice 交换 APDU
 **/
public class ExternalReader {

    /**
     * @return 0 成功，其他失败
     */
    public int exchangeApdu(byte[] apdu, byte[] outData, int[] outDataLen, int timeout) {
        return ReaderDevice.getInstance().exchangeApdu(apdu, outData, outDataLen, timeout);
    }

    /**
     * @return 0 有卡且已激活，其他失败
     */
    public int activate() {
        byte[] ret = ReaderDevice.getInstance().active();
        // Success requires a reply of at least two bytes whose second byte is 0. A null or
        // one-byte reply gives -1.
        return ret != null && ret.length > 1 && ret[1] == 0 ? 0 : -1;
    }

    public int powerOff() {
        return ReaderDevice.getInstance().powerOff();
    }
}

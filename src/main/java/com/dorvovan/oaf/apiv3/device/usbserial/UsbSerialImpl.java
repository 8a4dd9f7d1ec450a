/*
 * Implements the empty UsbSerial interface and only stores the given Context.
 */
package com.dorvovan.oaf.apiv3.device.usbserial;

import android.content.Context;

/**
 * @brief USB 串口设备实现
 **/
class UsbSerialImpl implements UsbSerial {
    private final Context mContext;

    UsbSerialImpl(Context context) {
        mContext = context;
    }
}

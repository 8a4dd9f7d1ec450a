/*
 * Implements the empty SerialPortDriver interface and keeps the Context and port number it was
 * built with. It defines no operations.
 */
package com.dorvovan.oaf.apiv3.device.serialport;

import android.content.Context;

/**
 * @brief 串口设备实现
 **/
class SerialPortDriverImpl implements SerialPortDriver {
    private final Context mContext;
    private final int mPortNo;

    SerialPortDriverImpl(Context context, int portNo) {
        mContext = context;
        mPortNo = portNo;
    }
}

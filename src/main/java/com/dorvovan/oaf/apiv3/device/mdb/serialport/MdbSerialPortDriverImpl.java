/*
 * Package-private MdbSerialPortDriver implementation that keeps only the Context passed to its
 * constructor and defines no serial operations.
 */
package com.dorvovan.oaf.apiv3.device.mdb.serialport;

import android.content.Context;

/**
 * @brief MDB 串口设备实现
 **/
class MdbSerialPortDriverImpl implements MdbSerialPortDriver {
    private final Context mContext;

    MdbSerialPortDriverImpl(Context context) {
        mContext = context;
    }
}

/*
 * Package-private GpioDriver implementation that holds only the Context given to its constructor
 * and defines no operations.
 */
package com.dorvovan.oaf.apiv3.device.mdb.gpio;

import android.content.Context;

/**
 * @brief MDB GPIO设备实现
 **/
class GpioDriverImpl implements GpioDriver {
    private final Context mContext;

    GpioDriverImpl(Context context) {
        mContext = context;
    }
}

/*
 * Package-private MdbLEDDriver implementation that holds only the Context given to its constructor
 * and defines no operations.
 */
package com.dorvovan.oaf.apiv3.device.mdb.led;

import android.content.Context;

/**
 * @brief MDB LED 灯设备实现
 **/
class MdbLEDDriverImpl implements MdbLEDDriver {
    private final Context mContext;

    MdbLEDDriverImpl(Context context) {
        mContext = context;
    }
}

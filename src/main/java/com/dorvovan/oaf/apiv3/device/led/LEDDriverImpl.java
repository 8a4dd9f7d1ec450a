/*
 * Package-private LEDDriver implementation that holds only the Context given to its constructor
 * and defines no operations.
 */
package com.dorvovan.oaf.apiv3.device.led;

import android.content.Context;

/**
 * @brief LED 灯设备实现
 **/
class LEDDriverImpl implements LEDDriver {
    private final Context mContext;

    LEDDriverImpl(Context context) {
        mContext = context;
    }
}

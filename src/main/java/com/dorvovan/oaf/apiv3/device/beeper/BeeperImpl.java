/*
 * Package-private Beeper implementation that only keeps the Context passed at construction and
 * defines no operations.
 */
package com.dorvovan.oaf.apiv3.device.beeper;

import android.content.Context;

/**
 * @brief 蜂鸣器设备实现
 **/
class BeeperImpl implements Beeper {
    private final Context mContext;

    BeeperImpl(Context context) {
        mContext = context;
    }
}

package com.dorvovan.oaf.apiv3.hsm;

import android.content.Context;

/**
 * @brief 硬件安全模块设备实现
 **/
class HSMDeviceImpl implements HSMDevice {
    private final Context mContext;

    HSMDeviceImpl(Context context) {
        // Holds the given context for the object's whole life.
        mContext = context;
    }
}

/*
 * Package-private PinPad implementation that holds only the constructor's Context and defines no
 * operations.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import android.content.Context;

/**
 * @brief 内置密码键盘设备实现
 **/
class PinPadImpl implements PinPad {
    private final Context mContext;

    PinPadImpl(Context context) {
        mContext = context;
    }
}

/*
 * Implements NumberKeyborad, which is declared in package numberkeyborad, from package
 * numberkeyboard. It stores only the Context passed to its constructor.
 */
package com.dorvovan.oaf.apiv3.device.numberkeyboard;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.numberkeyborad.NumberKeyborad;

/**
 * @brief 数字键盘设备实现
 **/
class NumberKeyboradImpl implements NumberKeyborad {
    private final Context mContext;

    NumberKeyboradImpl(Context context) {
        mContext = context;
    }
}

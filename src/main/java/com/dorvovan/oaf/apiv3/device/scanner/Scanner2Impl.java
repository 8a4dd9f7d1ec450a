/*
 * Implements the empty Scanner2 interface and only stores the Context it is given.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import android.content.Context;

/**
 * @brief 扫码头设备实现
 **/
class Scanner2Impl implements Scanner2 {
    private final Context mContext;

    Scanner2Impl(Context context) {
        mContext = context;
    }
}

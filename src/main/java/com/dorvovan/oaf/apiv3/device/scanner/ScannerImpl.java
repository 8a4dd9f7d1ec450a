/*
 * Implements the empty Scanner interface and only stores the Context it is given.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import android.content.Context;

/**
 * @brief 扫码头设备实现
 **/
class ScannerImpl implements Scanner {
    private final Context mContext;

    ScannerImpl(Context context) {
        mContext = context;
    }
}

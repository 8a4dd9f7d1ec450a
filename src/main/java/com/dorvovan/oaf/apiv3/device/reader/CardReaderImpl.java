/*
 * Package-private implementation of the empty CardReader interface that only keeps the Context
 * passed in.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.content.Context;

/**
 * @brief 读卡器设备实现
 **/
class CardReaderImpl implements CardReader {
    private final Context mContext;

    CardReaderImpl(Context context) {
        mContext = context;
    }
}

package com.dorvovan.oaf.apiv3.card.rf15693;

import android.content.Context;

/**
 * @brief ISO 15693 非接卡操作实现
 **/
class Rf15693CardHandlerImpl implements Rf15693CardHandler {
    private final Context mContext;

    Rf15693CardHandlerImpl(Context context) {
        mContext = context;
    }
}

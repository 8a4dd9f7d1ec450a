package com.dorvovan.oaf.apiv3.card.memory;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

/**
 * @brief 存储卡操作实现
 **/
class MemoryCardHandlerImpl implements MemoryCardHandler {
    private final Context mContext;
    private final CardSlotTypeEnum mSlotType;

    MemoryCardHandlerImpl(Context context, CardSlotTypeEnum slotType) {
        mContext = context;
        mSlotType = slotType;
    }
}

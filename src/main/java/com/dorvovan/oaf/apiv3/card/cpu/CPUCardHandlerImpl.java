package com.dorvovan.oaf.apiv3.card.cpu;

import android.content.Context;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

/**
 * @brief CPU 卡设备实现
 **/
class CPUCardHandlerImpl implements CPUCardHandler {
    private final Context mContext;
    private final CardSlotTypeEnum mSlotType;

    /**
     * Context and slot are fixed for the instance, so one handler always serves one slot.
     */
    CPUCardHandlerImpl(Context context, CardSlotTypeEnum slotType) {
        mContext = context;
        mSlotType = slotType;
    }
}

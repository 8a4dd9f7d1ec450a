package com.dorvovan.oaf.apiv3.card.cpu;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

import java.util.EnumSet;
import java.util.Set;

/**
 * @brief 记录各卡槽的上电状态
 **/
public class PowerOnStatusKeeper {
    private static final PowerOnStatusKeeper INSTANCE = new PowerOnStatusKeeper();

    /**
     * Holds only the slots currently powered on. Access is synchronized because EnumSet is not
     * thread-safe.
     */
    private final Set<CardSlotTypeEnum> mPoweredOn = EnumSet.noneOf(CardSlotTypeEnum.class);

    private PowerOnStatusKeeper() {
    }

    public static PowerOnStatusKeeper getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isPowerOn(CardSlotTypeEnum slot) {
        return mPoweredOn.contains(slot);
    }

    /**
     * Setting the same state twice changes nothing. A null slot throws when turning power on.
     */
    public synchronized void setStatus(CardSlotTypeEnum slot, boolean powerOn) {
        if (powerOn) {
            mPoweredOn.add(slot);
        } else {
            mPoweredOn.remove(slot);
        }
    }
}

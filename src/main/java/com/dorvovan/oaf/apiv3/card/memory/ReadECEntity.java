/*
 * Bundles card type, mode and zone for one read request in a plain mutable holder; nothing here
 * enforces the documented zone range of 0 to 8 or checks the mode.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class ReadECEntity {

    private CardTypeEnum cardType;

    /**
     * 加密模式[AT88SC1608]
     */
    private int mode;

    /**
     * [0,8],其中0~7为用户区，8表示校验区
     */
    private int zone;

    public ReadECEntity() {
    }

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public int getMode() {
        return mode;
    }

    public int getZone() {
        return zone;
    }

    public void setCardType(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * Takes mode before zone, and both are ints, so swapping them is not caught at compile time.
     */
    public ReadECEntity(CardTypeEnum cardType, int mode, int zone) {
        this.cardType = cardType;
        this.mode = mode;
        this.zone = zone;
    }
}

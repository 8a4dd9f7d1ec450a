/*
 * Holds the parameters of one memory-card erase request: card type, start address and length in
 * bits, and zone. Values are stored exactly as given, with no range or null checks, so any
 * validation is left to the code that consumes them.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class EraseEntity {

    private CardTypeEnum cardType;

    /**
     * 擦除地址(bit)
     */
    private int address;

    /**
     * 擦除数据所占长度(bit)
     */
    private int eraseLen;

    /**
     * AT88SC102,AT88SC1604,AT88SC3216,ZGT25128 区域编号
     * AT88SC1608 区域编号/以后，擦除所有
     */
    private int zone;

    /**
     * Leaves address, eraseLen and zone at 0 and cardType null until the setters run.
     */
    public EraseEntity() {
    }

    public int getAddress() {
        return address;
    }

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public int getEraseLen() {
        return eraseLen;
    }

    public int getZone() {
        return zone;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setCardType(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public void setEraseLen(int eraseLen) {
        this.eraseLen = eraseLen;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * Argument order is type, address, eraseLen, zone, while ReadEntity takes zone before address,
     * so swapped ints still compile.
     */
    public EraseEntity(CardTypeEnum type, int address, int eraseLen, int zone) {
        this.cardType = type;
        this.address = address;
        this.eraseLen = eraseLen;
        this.zone = zone;
    }
}

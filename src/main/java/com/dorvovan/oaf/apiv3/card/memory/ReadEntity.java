/*
 * Carries the card type, zone, bit address and bit length for one memory-card read; fields are
 * stored as given with no checks, so a zero or negative length passes through unchanged.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class ReadEntity {

    private CardTypeEnum cardType;

    /**
     * 区域编号  AT88SC102, AT88SC1604以后，读取密码区
     */
    private int zone;

    /**
     * 读取地址(bit)
     */
    private int address;

    /**
     * 读取数据所占长度(bit)
     */
    private int readLen;

    /**
     * Leaves all int fields at 0 and cardType null until set.
     */
    public ReadEntity() {
    }

    public int getAddress() {
        return address;
    }

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public int getReadLen() {
        return readLen;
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

    public void setReadLen(int readLen) {
        this.readLen = readLen;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * Order is type, zone, address, readLen, unlike EraseEntity, whose constructor puts address
     * before the length and zone last.
     */
    public ReadEntity(CardTypeEnum type, int zone, int address, int readLen) {
        this.cardType = type;
        this.zone = zone;
        this.address = address;
        this.readLen = readLen;
    }
}

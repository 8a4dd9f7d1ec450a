/*
 * Packs card type, password bytes, mode and zone into one mutable request object that performs no
 * validation of its own.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class UpdateECEntity {

    private CardTypeEnum cardType;

    /**
     * 8个byte
     */
    private byte[] pwd;

    /**
     * 修改模式 stored和immediate区别在ecUtilStored和ecUtilImmediate可以看到，
     * 前者执行后不会马上生效，需要调用sc_verifyPassword后生效。
     * 后者执行后会立即生效，这样操作可以省一步。
     * 加密模式[AT88SC1608]
     */
    private int mode;

    /**
     * [0,8],其中0~7为用户区，8表示校验区
     */
    private int zone;

    public UpdateECEntity() {
    }

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public int getMode() {
        return mode;
    }

    public byte[] getPwd() {
        return pwd;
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

    /**
     * The array reference is kept, not copied, so later changes the caller makes to it show
     * through getPwd; its length is not checked against the documented 8 bytes.
     */
    public void setPwd(byte[] data) {
        this.pwd = data;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * Argument order is type, pwd, mode, zone, and pwd is shared by reference just as setPwd does.
     */
    public UpdateECEntity(CardTypeEnum type, byte[] data, int mode, int zone) {
        this.cardType = type;
        this.pwd = data;
        this.mode = mode;
        this.zone = zone;
    }
}

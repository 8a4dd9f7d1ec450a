/*
 * Plain holder for what a card read produced. Nothing is validated, and every field stays null or
 * false until it is set.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * @brief 卡片信息
 **/
public class CardInfoEntity {
    /**
     * Slot where the card was found, one of the CardSlotTypeEnum values, or null if never set.
     */
    private CardSlotTypeEnum cardExistslot;
    private String cardNo;
    /**
     * Raw track 2 data. TrackUtils can derive the card number, expiry (YYMM) and service code from
     * it.
     */
    private String tk2;
    private String csn;
    private String serviceCode;
    private String expiredDate;
    private boolean isICC;

    public CardSlotTypeEnum getCardExistslot() {
        return cardExistslot;
    }

    public void setCardExistslot(CardSlotTypeEnum cardExistslot) {
        this.cardExistslot = cardExistslot;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public boolean isICC() {
        return isICC;
    }

    public void setICC(boolean ICC) {
        isICC = ICC;
    }
}

package com.dorvovan.oaf.apiv3.emv;

/**
 * RuPay 参数
 */
public class RupayParameterEntity {
    /**
     * Both flags are raw bytes that read 0 until set. No values are checked here.
     */
    private byte cardUnlockFlag;
    private byte forCertification;

    public byte getCardUnlockFlag() {
        return cardUnlockFlag;
    }

    public void setCardUnlockFlag(byte cardUnlockFlag) {
        this.cardUnlockFlag = cardUnlockFlag;
    }

    public byte getForCertification() {
        return forCertification;
    }

    public void setForCertification(byte forCertification) {
        this.forCertification = forCertification;
    }
}

package com.dorvovan.oaf.apiv3.emv;

/**
 * (v1) EMV 交易数据
 */
public class EmvTransDataEntity {
    private EmvChannelTypeEnum emvChannelTypeEnum;
    /**
     * The amount is kept as text. Nothing here parses it or checks its format.
     */
    private String transAmount;
    /**
     * A raw byte that reads 0 until it is set. No range is checked here.
     */
    private byte emvTransType;

    public EmvChannelTypeEnum getEmvChannelTypeEnum() {
        return emvChannelTypeEnum;
    }

    public void setEmvChannelTypeEnum(EmvChannelTypeEnum emvChannelTypeEnum) {
        this.emvChannelTypeEnum = emvChannelTypeEnum;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public byte getEmvTransType() {
        return emvTransType;
    }

    public void setEmvTransType(byte emvTransType) {
        this.emvTransType = emvTransType;
    }
}

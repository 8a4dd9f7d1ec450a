/*
 * Collects the parameters for creating a value file: communication mode, packed access rights,
 * lower and upper limits, initial value and whether limited credit is allowed. It has no ISO file
 * identifier field, unlike the record-file parameters.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire ValueFile（CreateValueFile 的参数）
 */
public class ValueFileEntity {
    /**
     * 通讯模式：0 明文，1 MAC，3 加密
     */
    private byte commMode;

    /**
     * 访问权限：读、写、读写、修改权限密钥号各 4 位，从高到低
     */
    private int accessRights;

    /**
     * 下限
     */
    private int lowerLimit;

    /**
     * 上限
     */
    private int upperLimit;

    /**
     * 初始值
     */
    private int value;

    /**
     * 是否允许限额充值
     */
    private boolean limitedCreditEnabled;

    public byte getCommMode() {
        return commMode;
    }

    public void setCommMode(byte commMode) {
        this.commMode = commMode;
    }

    public int getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(int accessRights) {
        this.accessRights = accessRights;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public int getValue() {
        return value;
    }

    /**
     * Nothing checks that value lies between lowerLimit and upperLimit or that the limits are
     * ordered. For example, lower 0, upper 100 and value 150 are all stored as given.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public boolean isLimitedCreditEnabled() {
        return limitedCreditEnabled;
    }

    public void setLimitedCreditEnabled(boolean limitedCreditEnabled) {
        this.limitedCreditEnabled = limitedCreditEnabled;
    }
}

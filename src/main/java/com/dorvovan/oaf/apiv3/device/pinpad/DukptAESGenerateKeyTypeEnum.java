/*
 * Gives each derived key type a fixed code from 0 to 4, returned by getValue and independent of
 * declaration order.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * AES DUKPT 派生的工作密钥类型
 */
public enum DukptAESGenerateKeyTypeEnum {
    TDEA_2KEY(0),
    TDEA_3KEY(1),
    AES128(2),
    AES192(3),
    AES256(4);

    private final int value;

    DukptAESGenerateKeyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

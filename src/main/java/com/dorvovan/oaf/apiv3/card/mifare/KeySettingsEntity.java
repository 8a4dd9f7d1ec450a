/*
 * Carries a GetKeySettings reply: the raw key-settings byte, the key count byte and a KeyTypeEnum
 * value, which stays null until set.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire KeySettings（GetKeySettings 的应答）
 */
public class KeySettingsEntity {
    /**
     * 密钥设置
     */
    private byte keySettings;

    /**
     * 密钥个数
     */
    private byte maxKeyCount;

    /**
     * 密钥类型
     */
    private KeyTypeEnum keyType;

    public byte getKeySettings() {
        return keySettings;
    }

    public void setKeySettings(byte keySettings) {
        this.keySettings = keySettings;
    }

    public byte getMaxKeyCount() {
        return maxKeyCount;
    }

    /**
     * A signed byte, so a raw count above 127 reads back negative unless masked with 0xFF.
     */
    public void setMaxKeyCount(byte maxKeyCount) {
        this.maxKeyCount = maxKeyCount;
    }

    public KeyTypeEnum getKeyType() {
        return keyType;
    }

    public void setKeyType(KeyTypeEnum keyType) {
        this.keyType = keyType;
    }
}

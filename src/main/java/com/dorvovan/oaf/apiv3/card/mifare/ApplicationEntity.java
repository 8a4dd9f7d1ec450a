package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire Application（CreateApplication 的参数）
 */
public class ApplicationEntity {
    /**
     * AID，3 字节
     */
    private byte[] aid;

    /**
     * 主密钥设置
     */
    private byte keySettings;

    /**
     * 密钥个数
     */
    private byte keyCount;

    /**
     * 密钥类型
     */
    private KeyTypeEnum keyType;

    /**
     * ISO 文件标识，2 字节，可为空
     */
    private byte[] isoFileId;

    /**
     * DF 名称，可为空
     */
    private byte[] dfName;

    public byte[] getAid() {
        return aid;
    }

    /**
     * The array is stored as given, not copied. Its 3-byte length is not checked here.
     */
    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public byte getKeySettings() {
        return keySettings;
    }

    public void setKeySettings(byte keySettings) {
        this.keySettings = keySettings;
    }

    public byte getKeyCount() {
        return keyCount;
    }

    /**
     * keyCount is a signed byte, so values above 127 read back as negative.
     */
    public void setKeyCount(byte keyCount) {
        this.keyCount = keyCount;
    }

    public KeyTypeEnum getKeyType() {
        return keyType;
    }

    /**
     * Null until set.
     */
    public void setKeyType(KeyTypeEnum keyType) {
        this.keyType = keyType;
    }

    public byte[] getIsoFileId() {
        return isoFileId;
    }

    /**
     * May be null. The 2-byte length is not checked here.
     */
    public void setIsoFileId(byte[] isoFileId) {
        this.isoFileId = isoFileId;
    }

    public byte[] getDfName() {
        return dfName;
    }

    /**
     * May be null. The array is stored as given, not copied.
     */
    public void setDfName(byte[] dfName) {
        this.dfName = dfName;
    }
}

package com.dorvovan.oaf.apiv3.emv;

/**
 * RuPay 收单 PRM 密钥（non-legacy）
 */
public class RupayPRMAcqKeyNonLegacyEntity {
    /**
     * The legacy key has no index. A configuration holds a list of these but only one legacy key.
     */
    private byte keyIndex;
    private byte[] PRMacqKey;
    private byte[] PRMacqKCV;

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte[] getPRMacqKey() {
        return PRMacqKey;
    }

    public void setPRMacqKey(byte[] PRMacqKey) {
        this.PRMacqKey = PRMacqKey;
    }

    public byte[] getPRMacqKCV() {
        return PRMacqKCV;
    }

    public void setPRMacqKCV(byte[] PRMacqKCV) {
        this.PRMacqKCV = PRMacqKCV;
    }
}

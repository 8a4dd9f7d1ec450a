package com.dorvovan.oaf.apiv3.emv;

/**
 * RuPay 收单 PRM 密钥（legacy）
 */
public class RupayPRMAcqKeyLegacyEntity {
    /**
     * Unlike the non-legacy key, this has no key index and two check values, permanent and
     * temporary.
     */
    private byte[] PRMacqKey;
    private byte[] PRMacqKCVPermanent;
    private byte[] PRMacqKCVTemporary;

    public byte[] getPRMacqKey() {
        return PRMacqKey;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show here.
     */
    public void setPRMacqKey(byte[] PRMacqKey) {
        this.PRMacqKey = PRMacqKey;
    }

    public byte[] getPRMacqKCVPermanent() {
        return PRMacqKCVPermanent;
    }

    public void setPRMacqKCVPermanent(byte[] PRMacqKCVPermanent) {
        this.PRMacqKCVPermanent = PRMacqKCVPermanent;
    }

    public byte[] getPRMacqKCVTemporary() {
        return PRMacqKCVTemporary;
    }

    public void setPRMacqKCVTemporary(byte[] PRMacqKCVTemporary) {
        this.PRMacqKCVTemporary = PRMacqKCVTemporary;
    }
}

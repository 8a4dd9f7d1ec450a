package com.dorvovan.oaf.apiv3.emv;

/**
 * Visa 交易参数
 */
public class VisaTransDataEntity {
    /**
     * Same first two fields as MasterCardTransDataEntity, plus two PayWave restriction flags. All
     * flags default to false.
     */
    private boolean supportContactQPS;
    /**
     * The limit is kept as text, null until set and unchecked. It may be set while
     * supportContactQPS is false.
     */
    private String contactNoCvmLimit;
    private boolean paywaveCashPassProcessRestrict;
    private boolean paywaveCashBackPassProcessRestrict;

    public boolean isSupportContactQPS() {
        return supportContactQPS;
    }

    public void setSupportContactQPS(boolean supportContactQPS) {
        this.supportContactQPS = supportContactQPS;
    }

    public String getContactNoCvmLimit() {
        return contactNoCvmLimit;
    }

    public void setContactNoCvmLimit(String contactNoCvmLimit) {
        this.contactNoCvmLimit = contactNoCvmLimit;
    }

    public boolean isPaywaveCashPassProcessRestrict() {
        return paywaveCashPassProcessRestrict;
    }

    public void setPaywaveCashPassProcessRestrict(boolean paywaveCashPassProcessRestrict) {
        this.paywaveCashPassProcessRestrict = paywaveCashPassProcessRestrict;
    }

    public boolean isPaywaveCashBackPassProcessRestrict() {
        return paywaveCashBackPassProcessRestrict;
    }

    public void setPaywaveCashBackPassProcessRestrict(boolean paywaveCashBackPassProcessRestrict) {
        this.paywaveCashBackPassProcessRestrict = paywaveCashBackPassProcessRestrict;
    }
}

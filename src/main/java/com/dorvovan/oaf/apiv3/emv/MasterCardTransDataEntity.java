package com.dorvovan.oaf.apiv3.emv;

/**
 * MasterCard 交易参数
 */
public class MasterCardTransDataEntity {
    private boolean supportContactQPS;
    /**
     * The limit is kept as text and is not checked. It is null until set, while the flag above
     * defaults to false.
     */
    private String contactNoCvmLimit;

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
}

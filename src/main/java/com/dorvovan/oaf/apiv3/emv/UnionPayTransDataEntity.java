package com.dorvovan.oaf.apiv3.emv;

/**
 * 银联交易参数
 */
public class UnionPayTransDataEntity {
    private boolean forceOnline;
    private boolean supportCDCVM;
    private boolean qpbocForGlobal;
    /**
     * Nothing ties the limit below to this flag. The limit may be set while the flag is false.
     */
    private boolean supportContactlessQps;
    /**
     * The limit is text, unchecked and null until set. The booleans default to false, so each
     * feature is off unless set.
     */
    private String contactlessQpsLimit;

    public boolean isForceOnline() {
        return forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public boolean isSupportCDCVM() {
        return supportCDCVM;
    }

    public void setSupportCDCVM(boolean supportCDCVM) {
        this.supportCDCVM = supportCDCVM;
    }

    public boolean isQpbocForGlobal() {
        return qpbocForGlobal;
    }

    public void setQpbocForGlobal(boolean qpbocForGlobal) {
        this.qpbocForGlobal = qpbocForGlobal;
    }

    public boolean isSupportContactlessQps() {
        return supportContactlessQps;
    }

    public void setSupportContactlessQps(boolean supportContactlessQps) {
        this.supportContactlessQps = supportContactlessQps;
    }

    public String getContactlessQpsLimit() {
        return contactlessQpsLimit;
    }

    public void setContactlessQpsLimit(String contactlessQpsLimit) {
        this.contactlessQpsLimit = contactlessQpsLimit;
    }
}

/*
 * Mutable bean for one dynamic reader limit entry, passed in lists to the handlers'
 * setDynamicReaderLimitList methods. The three limits are stored as raw byte arrays, with no
 * numeric form or length check. Each limit has its own boolean check flag. Setters store array
 * references as given, so if the caller later changes an array, the entity sees the change.
 */
package com.dorvovan.oaf.apiv3.emv;

public class DynamicReaderLimitEntity {
    private byte[] appProgID;
    private byte[] readerContactlessFloorLimit;
    private byte[] readerContactlessTransLimit;
    private byte[] readerCVMReqLimit;

    /**
     * These five flags start true, so a new entity has every check and DRL support on until a
     * setter turns one off.
     */
    private boolean statusCheck = true;
    private boolean readerContactlessTransLimitCheck = true;
    private boolean readerCVMReqLimitCheck = true;
    private boolean readerContactlessFloorLimitCheck = true;
    private boolean drlSupport = true;

    /**
     * Starts false, and its option byte starts at 0; the option is stored even when this flag is
     * false.
     */
    private boolean authOfZeroCheck;
    private byte authOfZeroCheckOption;


    public byte[] getAppProgID() {
        return appProgID;
    }

    /**
     * Keeps the caller's array rather than a copy; null is accepted and stored.
     */
    public void setAppProgID(byte[] appProgID) {
        this.appProgID = appProgID;
    }

    /**
     * Returns the raw option byte; nothing here limits its range.
     */
    public byte getAuthOfZeroCheckOption() {
        return authOfZeroCheckOption;
    }

    public void setAuthOfZeroCheckOption(byte authOfZeroCheckOption) {
        this.authOfZeroCheckOption = authOfZeroCheckOption;
    }

    public byte[] getReaderCVMReqLimit() {
        return readerCVMReqLimit;
    }

    public void setReaderCVMReqLimit(byte[] readerCVMReqLimit) {
        this.readerCVMReqLimit = readerCVMReqLimit;
    }

    public byte[] getReaderContactlessFloorLimit() {
        return readerContactlessFloorLimit;
    }

    public void setReaderContactlessFloorLimit(byte[] readerContactlessFloorLimit) {
        this.readerContactlessFloorLimit = readerContactlessFloorLimit;
    }

    public byte[] getReaderContactlessTransLimit() {
        return readerContactlessTransLimit;
    }

    public void setReaderContactlessTransLimit(byte[] readerContactlessTransLimit) {
        this.readerContactlessTransLimit = readerContactlessTransLimit;
    }

    public boolean isAuthOfZeroCheck() {
        return authOfZeroCheck;
    }

    public void setAuthOfZeroCheck(boolean authOfZeroCheck) {
        this.authOfZeroCheck = authOfZeroCheck;
    }

    public boolean isDrlSupport() {
        return drlSupport;
    }

    public void setDrlSupport(boolean drlSupport) {
        this.drlSupport = drlSupport;
    }

    public boolean isReaderCVMReqLimitCheck() {
        return readerCVMReqLimitCheck;
    }

    public void setReaderCVMReqLimitCheck(boolean readerCVMReqLimitCheck) {
        this.readerCVMReqLimitCheck = readerCVMReqLimitCheck;
    }

    public boolean isReaderContactlessFloorLimitCheck() {
        return readerContactlessFloorLimitCheck;
    }

    public void setReaderContactlessFloorLimitCheck(boolean readerContactlessFloorLimitCheck) {
        this.readerContactlessFloorLimitCheck = readerContactlessFloorLimitCheck;
    }

    public boolean isReaderContactlessTransLimitCheck() {
        return readerContactlessTransLimitCheck;
    }

    public void setReaderContactlessTransLimitCheck(boolean readerContactlessTransLimitCheck) {
        this.readerContactlessTransLimitCheck = readerContactlessTransLimitCheck;
    }

    public boolean isStatusCheck() {
        return statusCheck;
    }

    public void setStatusCheck(boolean statusCheck) {
        this.statusCheck = statusCheck;
    }
}

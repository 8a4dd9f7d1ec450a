/*
 * Mutable bean that holds the terminal parameters for one AID. Lists of it are returned by the
 * handlers' getAidList and newGetAidList. Each field is written through a setter and read back
 * through its getter. Setters store values as given, with no range or format check. Only two
 * fields start with a value: transType, which is "FF", and aidEntryModeEnum, which is contact plus
 * contactless. The other fields keep Java defaults: null strings and zero numbers. The ddol field
 * can be reached through two accessor pairs.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * The type Aid entity.
 * <p>
 * Aid信息
 */

public class AidEntity {
    /**
     * Stored as a String, while CandidateAppInfoEntity keeps its aid as raw bytes; it stays null
     * until setAid is called.
     */
    private String aid;
    /**
     * Application version number
     * <p>
     */
    private String appVerNum;
    /**
     * ASI <p>
     */
    private int asi;
    /**
     * contactless CVM limit <p>
     */
    private long contactlessCvmLimit;
    /**
     * contactless floor limit <p>
     */
    private long contactlessFloorLimit;

    /**
     * contactless transaction limit <p>
     */
    private long contactlessTransLimit;

    /**
     * Shared by getDdol/setDdol and getDDOL/setDDOL, so a value written through either pair is
     * read back by both.
     */
    private String ddol;
    /**
     * floor limit <p>
     */
    private long floorLimit;

    /**
     * max target percentage <p>
     */
    private int maxTargetPercent;

    /**
     * online PIN capability <p>
     */
    private int onlinePinCap;

    /**
     * The three TAC strings have no default and stay null unless set; nothing here checks their
     * length or hex content.
     */
    private String tacDefault;
    private String tacDenial;
    private String tacOnline;
    /**
     * target percentage <p>
     */
    private int targetPercent;


    /**
     * threshold <p>
     */
    private long threshold;
    /**
     * <p>
     * transaction limit <p>
     */
    private long transLimit;

    /**
     * <p>
     * 设置交易类型，默认 "FF" <p>
     */
    private String transType = "FF";


    /**
     * <p>
     * input mode <p>
     */
    private AidEntryModeEnum aidEntryModeEnum = AidEntryModeEnum.AID_ENTRY_CONTACT_CONTACTLESS;


    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public AidEntryModeEnum getAidEntryModeEnum() {
        return aidEntryModeEnum;
    }

    /**
     * Overwrites the contact-plus-contactless default; passing null stores null, because there is
     * no check.
     */
    public void setAidEntryModeEnum(AidEntryModeEnum aidEntryModeEnum) {
        this.aidEntryModeEnum = aidEntryModeEnum;
    }

    public String getAppVerNum() {
        return appVerNum;
    }

    public void setAppVerNum(String appVerNum) {
        this.appVerNum = appVerNum;
    }

    public int getAsi() {
        return asi;
    }

    public void setAsi(int asi) {
        this.asi = asi;
    }

    public long getContactlessCvmLimit() {
        return contactlessCvmLimit;
    }

    public void setContactlessCvmLimit(long contactlessCvmLimit) {
        this.contactlessCvmLimit = contactlessCvmLimit;
    }

    public long getContactlessFloorLimit() {
        return contactlessFloorLimit;
    }

    public void setContactlessFloorLimit(long contactlessFloorLimit) {
        this.contactlessFloorLimit = contactlessFloorLimit;
    }

    public long getContactlessTransLimit() {
        return contactlessTransLimit;
    }

    public void setContactlessTransLimit(long contactlessTransLimit) {
        this.contactlessTransLimit = contactlessTransLimit;
    }

    public String getDdol() {
        return ddol;
    }

    public void setDdol(String ddol) {
        this.ddol = ddol;
    }

    /**
     * Alias of getDdol that returns the same field.
     */
    public String getDDOL() {
        return ddol;
    }

    /**
     * Alias of setDdol, so if both setters are called the last call wins.
     */
    public void setDDOL(String ddol) {
        this.ddol = ddol;
    }

    public long getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(long floorLimit) {
        this.floorLimit = floorLimit;
    }

    public int getMaxTargetPercent() {
        return maxTargetPercent;
    }

    public void setMaxTargetPercent(int maxTargetPercent) {
        this.maxTargetPercent = maxTargetPercent;
    }

    public int getOnlinePinCap() {
        return onlinePinCap;
    }

    public void setOnlinePinCap(int onlinePinCap) {
        this.onlinePinCap = onlinePinCap;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    public void setTacDefault(String tacDefault) {
        this.tacDefault = tacDefault;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    public void setTacDenial(String tacDenial) {
        this.tacDenial = tacDenial;
    }

    public String getTacOnline() {
        return tacOnline;
    }

    public void setTacOnline(String tacOnline) {
        this.tacOnline = tacOnline;
    }

    public int getTargetPercent() {
        return targetPercent;
    }

    public void setTargetPercent(int targetPercent) {
        this.targetPercent = targetPercent;
    }

    public long getThreshold() {
        return threshold;
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    public long getTransLimit() {
        return transLimit;
    }

    /**
     * Like the other long limits, this starts at 0 until set; a negative value is stored
     * unchanged.
     */
    public void setTransLimit(long transLimit) {
        this.transLimit = transLimit;
    }

    public String getTransType() {
        return transType;
    }

    /**
     * Replaces the "FF" default; an empty string or null is stored as given.
     */
    public void setTransType(String transType) {
        this.transType = transType;
    }
}

/*
 * Mutable set of per-transaction settings passed to EmvHandler2Impl.emvProcess. No field is
 * validated, and unset fields keep Java defaults (null, false, 0). The v1 emvProcess in
 * EmvHandlerImpl fills only entry mode, process flow, amount and transaction type, so every other
 * field stays at its default on that path. The brand-specific entities are optional and stay null
 * unless a caller attaches one.
 */
package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.hsm.p2pe.P2PEConfiguration;

/**
 * EMV 交易配置
 */
public class EmvTransConfigurationEntity {
    /**
     * Contact or contactless; the enum's ordinal is what the kernel receives as channel type.
     */
    private EmvEntryModeEnum emvEntryModeEnum;
    private EmvProcessFlowEnum emvProcessFlowEnum;
    /**
     * Amount as a string, copied unchanged from the v1 transaction data. Its format is whatever
     * the caller supplies.
     */
    private String transAmount;
    /**
     * Kept apart from transAmount, and the v1 path never sets it.
     */
    private String cashbackAmount;
    /**
     * traceNo, transDate and transTime are plain strings with no format check here, and the v1
     * path leaves all three null.
     */
    private String traceNo;
    private String transDate;
    private String transTime;
    /**
     * The merchant name is raw bytes, unlike the other text fields, so the caller chooses the
     * encoding.
     */
    private byte[] merName;
    private String merId;
    private String termId;
    /**
     * Transaction type as a single byte, copied from EmvTransDataEntity.getEmvTransType on the v1
     * path.
     */
    private byte emvTransType;
    /**
     * Country and currency codes are unchecked strings and stay null unless the caller sets them.
     */
    private String countryCode;
    private String currencyCode;
    /**
     * Booleans default to false, so forced online, contactless app selection and the transit flag
     * are off unless set.
     */
    private boolean contactForceOnline;
    private boolean contactlessSupportSelectApp;
    private boolean contactlessTransitFlag;
    /**
     * Point-to-point encryption settings, null unless set.
     */
    private P2PEConfiguration securityConfiguration;
    /**
     * Per-brand extras. Each stays null unless a caller attaches it, and the v1 path attaches
     * none.
     */
    private UnionPayTransDataEntity unionPayTransDataEntity;
    private MasterCardTransDataEntity masterCardTransDataEntity;
    private VisaTransDataEntity visaTransDataEntity;
    private AmexTransDataEntity amexTransDataEntity;

    public EmvEntryModeEnum getEmvEntryModeEnum() {
        return emvEntryModeEnum;
    }

    public void setEmvEntryModeEnum(EmvEntryModeEnum emvEntryModeEnum) {
        this.emvEntryModeEnum = emvEntryModeEnum;
    }

    public EmvProcessFlowEnum getEmvProcessFlowEnum() {
        return emvProcessFlowEnum;
    }

    public void setEmvProcessFlowEnum(EmvProcessFlowEnum emvProcessFlowEnum) {
        this.emvProcessFlowEnum = emvProcessFlowEnum;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(String cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public byte[] getMerName() {
        return merName;
    }

    public void setMerName(byte[] merName) {
        this.merName = merName;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public byte getEmvTransType() {
        return emvTransType;
    }

    public void setEmvTransType(byte emvTransType) {
        this.emvTransType = emvTransType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isContactForceOnline() {
        return contactForceOnline;
    }

    public void setContactForceOnline(boolean contactForceOnline) {
        this.contactForceOnline = contactForceOnline;
    }

    public boolean isContactlessSupportSelectApp() {
        return contactlessSupportSelectApp;
    }

    public void setContactlessSupportSelectApp(boolean contactlessSupportSelectApp) {
        this.contactlessSupportSelectApp = contactlessSupportSelectApp;
    }

    public boolean isContactlessTransitFlag() {
        return contactlessTransitFlag;
    }

    public void setContactlessTransitFlag(boolean contactlessTransitFlag) {
        this.contactlessTransitFlag = contactlessTransitFlag;
    }

    public P2PEConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    public void setSecurityConfiguration(P2PEConfiguration securityConfiguration) {
        this.securityConfiguration = securityConfiguration;
    }

    public UnionPayTransDataEntity getUnionPayTransDataEntity() {
        return unionPayTransDataEntity;
    }

    public void setUnionPayTransDataEntity(UnionPayTransDataEntity unionPayTransDataEntity) {
        this.unionPayTransDataEntity = unionPayTransDataEntity;
    }

    public MasterCardTransDataEntity getMasterCardTransDataEntity() {
        return masterCardTransDataEntity;
    }

    public void setMasterCardTransDataEntity(MasterCardTransDataEntity masterCardTransDataEntity) {
        this.masterCardTransDataEntity = masterCardTransDataEntity;
    }

    public VisaTransDataEntity getVisaTransDataEntity() {
        return visaTransDataEntity;
    }

    public void setVisaTransDataEntity(VisaTransDataEntity visaTransDataEntity) {
        this.visaTransDataEntity = visaTransDataEntity;
    }

    public AmexTransDataEntity getAmexTransDataEntity() {
        return amexTransDataEntity;
    }

    public void setAmexTransDataEntity(AmexTransDataEntity amexTransDataEntity) {
        this.amexTransDataEntity = amexTransDataEntity;
    }
}

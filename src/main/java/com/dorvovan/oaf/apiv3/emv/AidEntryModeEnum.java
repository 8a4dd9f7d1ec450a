package com.dorvovan.oaf.apiv3.emv;

/**
 * AID 适用介质（序号写入 DF23：1 接触，2 非接，3 两者）
 */
public enum AidEntryModeEnum {
    /**
     * The ordinal is written to DF23, so UNDEFINED must stay at 0 and the order must not change.
     */
    AID_ENTRY_UNDEFINED,
    AID_ENTRY_CONTACT,
    AID_ENTRY_CONTACTLESS,
    AID_ENTRY_CONTACT_CONTACTLESS,
}

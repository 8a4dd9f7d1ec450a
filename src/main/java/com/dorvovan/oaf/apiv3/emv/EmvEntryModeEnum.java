/*
 * Ordinals follow declaration order, contact 0 and contactless 1, so reordering changes what the
 * kernel receives.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 交易介质（序号作为通道类型下发内核）
 */
public enum EmvEntryModeEnum {
    EMV_ENTRY_MODE_CONTACT,
    EMV_ENTRY_MODE_CONTACTLESS,
}

/*
 * Distinguishes a value the card supplied from one the kernel holds for the same tag.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * TLV 数据来源：卡片或内核
 */
public enum EmvDataSourceEnum {
    FROM_CARD,
    FROM_KERNEL,
}

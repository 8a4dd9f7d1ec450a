/*
 * UNDEF is 0 and LEGACY is 3, so declaration order fixes the kernel values.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 非接交易路径（内核 0~3）
 */
public enum EmvModeEnum {
    UNDEF,
    EMV,
    MSD,
    LEGACY,
}

package com.dorvovan.oaf.apiv3.emv;

/**
 * (v1) EmvChannelType
 */
public enum EmvChannelTypeEnum {
    /** 接触 */
    CONTACT,
    /** 非接 */
    CONTACTLESS
}

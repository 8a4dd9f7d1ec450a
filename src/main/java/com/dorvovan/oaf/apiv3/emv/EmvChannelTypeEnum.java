package com.dorvovan.oaf.apiv3.emv;

/**
 * (v1) EmvChannelType
 */
public enum EmvChannelTypeEnum {
}

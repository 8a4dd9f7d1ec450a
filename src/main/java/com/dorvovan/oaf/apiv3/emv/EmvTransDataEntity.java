package com.dorvovan.oaf.apiv3.emv;

/**
 * (v1) EMV 交易数据
 */
public class EmvTransDataEntity {
}

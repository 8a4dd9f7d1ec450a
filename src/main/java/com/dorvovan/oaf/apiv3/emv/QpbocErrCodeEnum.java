package com.dorvovan.oaf.apiv3.emv;

/**
 * (v1) QpbocErrCode
 */
public enum QpbocErrCodeEnum {
}

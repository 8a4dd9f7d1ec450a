package com.dorvovan.oaf.apiv3.emv;

/**
 * (v1) QpbocErrCode
 */
public enum QpbocErrCodeEnum {
    /** 无错误 */
    NO_ERROR,
    /** 交易拒绝 */
    DECLINED,
    /** 交易终止 */
    TERMINATED
}

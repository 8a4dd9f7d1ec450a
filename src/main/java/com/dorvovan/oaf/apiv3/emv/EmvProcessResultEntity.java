/*
 * Public field without accessors. onFinish may get null instead of this entity, as the EC balance
 * and card log reads show.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * EMV 流程结果：发卡行脚本结果
 */
public class EmvProcessResultEntity {
    public byte[] scriptResult;
}

package com.dorvovan.oaf.apiv3.emv;

/**
 * (v1) EMV 流程回调
 */
public interface OnEmvProcessListener {
}

/*
 * Callback for the listener form of inputAmount, delivering a status code and the amount string.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘金额输入结果监听
 */
public interface OnExtPinPadInputAmountListener {
    void onInputAmountResult(int retCode, String amount);
}

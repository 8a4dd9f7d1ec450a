/*
 * Receives the status code and PIN block from inputPin and from both dukptInputPin forms.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘 PIN 输入结果监听
 */
public interface OnExtPinPadInputPinListener {
    void onInputPinResult(int retCode, byte[] pinBlock);
}

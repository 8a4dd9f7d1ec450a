/*
 * Reports the listener form of extPinPadKeyEcho: a status code and a single key byte.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘按键回显监听
 */
public interface OnExtPinPadKeyEchoListener {
    void onKeyEchoResult(int retCode, byte keyCode);
}

package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * @brief 内置密码键盘设备
 **/
public interface PinPad {
}

/*
 * DES has ordinal 0 and AES ordinal 1, so reordering the entries changes what the pin pad
 * receives.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * DUKPT 算法（序号下发给密码键盘）
 */
public enum DukptAlgorithmModeEnum {
    DES,
    AES,
}

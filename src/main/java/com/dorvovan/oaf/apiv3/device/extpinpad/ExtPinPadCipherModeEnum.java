/*
 * Chooses ECB or CBC for the cipher-mode parameters of ExtPinPad; the entries carry no explicit
 * codes.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘加解密模式
 */
public enum ExtPinPadCipherModeEnum {
    ECB,
    CBC,
}

/*
 * Chooses DES, SM4 or AES for ExtPinPad key loading and calculations; the entries are identified
 * only by their order.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘密钥算法
 */
public enum ExtPinPadKeyAlgTypeEnum {
    DES,
    SM4,
    AES,
}

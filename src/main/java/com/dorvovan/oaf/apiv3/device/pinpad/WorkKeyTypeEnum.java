/*
 * Four work key kinds, each passed with a master key index to writeWorkKey, isKeyExist and
 * calcByWorkKey.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 工作密钥类型
 */
public enum WorkKeyTypeEnum {
    PINKEY,
    MACKEY,
    TDKEY,
    ENCRYPTIONKEY,
}

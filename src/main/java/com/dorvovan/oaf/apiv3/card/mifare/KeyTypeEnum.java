package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire 密钥类型
 */
public enum KeyTypeEnum {
    /** DES，8 字节 */
    DES,
    /** 2K3DES，16 字节 */
    TDES,
    /** 3K3DES，24 字节 */
    TKTDES,
    /** AES，16 字节 */
    AES
}

package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire 密钥类型
 */
public enum KeyTypeEnum {
}

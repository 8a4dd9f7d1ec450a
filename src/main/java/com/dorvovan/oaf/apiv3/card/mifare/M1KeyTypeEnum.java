/*
 * Names key types A and B; the entries carry no numeric code, so only their ordinal tells them
 * apart.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * M1 卡密钥类型
 */
public enum M1KeyTypeEnum {
    KEYTYPE_A,
    KEYTYPE_B,
}

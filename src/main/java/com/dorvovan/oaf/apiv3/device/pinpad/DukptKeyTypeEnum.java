/*
 * Tells dukptInjectKey whether the supplied key is a BDK or an IPEK.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * DUKPT 注入的密钥类型
 */
public enum DukptKeyTypeEnum {
    BDK,
    IPEK,
}

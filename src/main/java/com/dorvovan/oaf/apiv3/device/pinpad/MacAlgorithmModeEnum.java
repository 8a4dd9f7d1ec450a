/*
 * Four MAC methods taken by calcMac and dukptCalcMac; the entries carry no explicit codes.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * MAC 算法
 */
public enum MacAlgorithmModeEnum {
    ECB,
    CBC,
    X919,
    MAC9606,
}

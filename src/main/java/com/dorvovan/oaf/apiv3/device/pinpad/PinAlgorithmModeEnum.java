/*
 * Ordinals 0 to 4 line up with the format numbers, so the entries must keep this order.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * PIN block 格式（序号即格式号）
 */
public enum PinAlgorithmModeEnum {
    ISO9564FMT0,
    ISO9564FMT1,
    ISO9564FMT2,
    ISO9564FMT3,
    ISO9564FMT4,
}

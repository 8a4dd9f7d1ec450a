/*
 * Three print darkness levels for setGray, identified only by ordinal 0 to 2.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 打印灰度
 */
public enum GrayLevelEnum {
    LEVEL_0,
    LEVEL_1,
    LEVEL_2,
}

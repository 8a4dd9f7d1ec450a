/*
 * Each constant names a memory card chip model by its part designation.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * @brief 存储卡类型
 **/
public enum CardTypeEnum {
    AT88SC102,
    AT88SC1604,
    AT88SC1608,
    AT88SC3216,
    ZGT25128,
}

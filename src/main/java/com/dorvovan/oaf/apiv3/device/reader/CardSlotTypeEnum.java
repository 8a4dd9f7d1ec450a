/*
 * Two values, and CardInfoEntity records one of them as the slot where a card was found.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * @brief 卡槽类型
 **/
public enum CardSlotTypeEnum {
    ICC1,
    RF,
}

package com.dorvovan.oaf.apiv3.device.beeper;

/**
 * @brief 蜂鸣器设备
 **/
public interface Beeper {
}

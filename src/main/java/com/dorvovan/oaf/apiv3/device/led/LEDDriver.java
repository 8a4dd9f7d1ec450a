package com.dorvovan.oaf.apiv3.device.led;

/**
 * @brief LED 灯设备
 **/
public interface LEDDriver {
}

package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * @brief 串口设备
 **/
public interface SerialPortDriver {
}

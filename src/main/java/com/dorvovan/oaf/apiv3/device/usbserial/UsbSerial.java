package com.dorvovan.oaf.apiv3.device.usbserial;

/**
 * @brief USB 串口设备
 **/
public interface UsbSerial {
}

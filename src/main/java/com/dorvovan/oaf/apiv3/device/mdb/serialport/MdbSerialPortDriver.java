package com.dorvovan.oaf.apiv3.device.mdb.serialport;

/**
 * @brief MDB 串口设备
 **/
public interface MdbSerialPortDriver {
}

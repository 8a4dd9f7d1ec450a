package com.dorvovan.oaf.apiv3.device.mdb.gpio;

/**
 * @brief MDB GPIO设备
 **/
public interface GpioDriver {
}

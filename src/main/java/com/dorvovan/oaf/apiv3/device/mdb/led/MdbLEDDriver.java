package com.dorvovan.oaf.apiv3.device.mdb.led;

/**
 * @brief MDB LED 灯设备
 **/
public interface MdbLEDDriver {
}

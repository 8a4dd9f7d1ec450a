package com.dorvovan.oaf.apiv3.device.reader;

/**
 * @brief 读卡器设备
 **/
public interface CardReader {
}

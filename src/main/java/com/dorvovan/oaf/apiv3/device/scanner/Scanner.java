package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * @brief 扫码头设备
 **/
public interface Scanner {
}

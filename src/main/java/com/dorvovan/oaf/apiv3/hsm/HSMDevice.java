package com.dorvovan.oaf.apiv3.hsm;

/**
 * @brief 硬件安全模块设备
 **/
public interface HSMDevice {
}

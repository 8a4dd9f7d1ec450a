package com.dorvovan.oaf.apiv3.card.cpu;

/**
 * @brief CPU 卡设备
 **/
public interface CPUCardHandler {
}

package com.dorvovan.oaf.apiv3.device.numberkeyborad;

/**
 * @brief 数字键盘设备
 **/
public interface NumberKeyborad {
}

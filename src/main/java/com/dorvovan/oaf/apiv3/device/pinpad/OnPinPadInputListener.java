package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密码输入结果监听
 */
public interface OnPinPadInputListener {
    /**
     * @param retCode 0 成功，其他失败
     * @param data    输入结果数据，失败或无数据时为 null
     */
    void onInputResult(int retCode, byte[] data);
}

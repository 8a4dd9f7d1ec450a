package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 打印结果监听
 */
public interface OnPrintListener {
    /**
     * @param retCode 0 成功，其他失败
     */
    void onPrintResult(int retCode);
}

package com.dorvovan.oaf.apiv3;

/**
 * @brief 应用安装/卸载结果监听
 **/
public interface OnAppOperatListener {
    /**
     * @param retCode 0 成功，-1 失败
     */
    void onOperatResult(int retCode);
}

package com.dorvovan.oaf.apiv3;

import java.util.Map;

/**
 * @brief 移动数据网络状态监听
 **/
public interface onMobileDataNetworkListener {
    /**
     * A raw Map, so this interface fixes neither its keys nor its value types.
     */
    void onStatusChanged(Map status);

    void onStrengthChanged(Map strength);

    void onServiceStatusChanged(int slot, String serviceStatus);
}

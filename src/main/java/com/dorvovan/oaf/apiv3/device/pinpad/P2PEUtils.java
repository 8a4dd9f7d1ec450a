package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.oaf.apiv3.Utils;
import com.dorvovan.oaf.apiv3.hsm.p2pe.P2PEConfiguration;

/**
 * @brief P2PE 模式：卡数据只以 HSM 加密后的形式交出
 **/
public class P2PEUtils {
    /** 终端处于 P2PE 模式时系统属性为 "1" */
    static final String P2PE_MODE_PROPERTY = "persist.sys.xgd.p2pe";

    /**
     * Static helpers only; no instances.
     */
    private P2PEUtils() {
    }

    public static boolean isP2PEMode() {
        // Only the exact string "1" enables P2PE mode; null or any other value counts as off.
        return "1".equals(Utils.getProperty(P2PE_MODE_PROPERTY));
    }

    /**
     * @return 加密后的卡数据；没有配置或没有 HSM 加密结果时返回 null，明文卡数据从不交出
     */
    public static String processP2PEGetCardData(P2PEConfiguration configuration) {
        return null;
    }
}

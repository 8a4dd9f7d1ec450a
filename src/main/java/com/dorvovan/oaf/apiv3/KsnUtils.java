package com.dorvovan.oaf.apiv3;

/**
 * @brief 读取终端的 KSN（由系统写入属性 ro.xgd.ksn）
 **/
public class KsnUtils {

    private KsnUtils() {
    }

    public static String getKSN() {
        // Uses the default of Utils.getProperty when the read fails, so callers get a string
        // rather than an exception.
        return Utils.getProperty("ro.xgd.ksn");
    }
}

package com.dorvovan.oaf.apiv3;

import com.dorvovan.common.LogUtils;

import java.lang.reflect.Method;

/**
 * @brief 系统属性读写（通过反射调用 android.os.SystemProperties）
 **/
public class Utils {

    private Utils() {
    }

    public static String getProperty(String key) {
        return getProperty(key, "");
    }

    public static String getProperty(String key, String def) {
        try {
            // SystemProperties is reached by reflection because it is not part of the public SDK.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            LogUtils.error("getProperty {} error", key);
            return def;
        }
    }

    /**
     * @return 属性的整数值，不存在或不是整数时返回 -1
     */
    public static int getPropertyInt(String key) {
        try {
            // trim allows surrounding whitespace; for example, " 42 " gives 42. An empty value
            // gives -1.
            return Integer.parseInt(getProperty(key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return 设置成功返回 true
     */
    public static boolean setProperty(String key, String value) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method set = clazz.getMethod("set", String.class, String.class);
            // set is static, so it is invoked with a null receiver. true only means no exception
            // was thrown.
            set.invoke(null, key, value);
            return true;
        } catch (Exception e) {
            LogUtils.error("setProperty {} error", key);
            return false;
        }
    }
}

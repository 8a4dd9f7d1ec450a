package com.dorvovan.oaf.apiv3;

/**
 * @brief SDK 版本及使用 SDK 的应用信息记录
 **/
public class DorvovanSdkVersion {
    private static final String SDK_VERSION = "3.07.002";
    /** 记录应用所用 SDK 版本的系统属性前缀，后接包名 */
    static final String SDK_INFO_PROPERTY = "persist.sys.dorvovan.sdk.";

    /**
     * One package util belongs to each version object.
     */
    private final DorvovanPackageUtil mPackageUtil = new DorvovanPackageUtil();

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public DorvovanPackageUtil getDorvovanPackageUtil() {
        return mPackageUtil;
    }

    /**
     * A plain holder passed to writeSdkInfo. Both fields are null until set.
     */
    public static class SmartSDKInfo {
        private String pName;
        private String sVersion;

        public String getpName() {
            return pName;
        }

        public void setpName(String pName) {
            this.pName = pName;
        }

        public String getsVersion() {
            return sVersion;
        }

        public void setsVersion(String sVersion) {
            this.sVersion = sVersion;
        }
    }

    public static class DorvovanPackageUtil {
        /**
         * 把应用包名及其 SDK 版本写入系统属性
         */
        public boolean writeSdkInfo(SmartSDKInfo info) {
            // The key is the prefix plus the package name; for example, package app.demo gives
            // persist.sys.dorvovan.sdk.app.demo. A null info throws. A failed reflected call
            // returns false.
            return Utils.setProperty(SDK_INFO_PROPERTY + info.getpName(), info.getsVersion());
        }
    }
}

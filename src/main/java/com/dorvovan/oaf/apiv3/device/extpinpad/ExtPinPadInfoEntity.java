/*
 * Carries four version strings for the external pin pad (boot, core, application and hardware) as
 * returned by getExtPinPadInfo. Each one is null until set.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘版本信息
 */
public class ExtPinPadInfoEntity {
    /**
     * These are plain strings with no parsing or format check, and every setter accepts null.
     */
    private String bootVersion;
    private String coreVersion;
    private String appVersion;
    private String hardwareVersion;

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }
}

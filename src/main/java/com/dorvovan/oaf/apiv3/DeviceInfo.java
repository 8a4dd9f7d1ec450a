package com.dorvovan.oaf.apiv3;

/**
 * @brief 设备信息
 **/
public class DeviceInfo {
    /**
     * All fields are public with no defaults. Strings and emvKernelVersionInfo are null, and
     * isSupportGM is false, until filled.
     */
    public String sn;
    public String ksn;
    public String osVer;
    public String model;
    public String firmWareVer;
    public String kernelVer;
    public String sdkVer;
    public String vendor;
    public String spCoreVersion;
    public String spBootVersion;
    public String firmWareFullVersion;
    public boolean isSupportGM;
    public EmvKernelVersionInfo emvKernelVersionInfo;
}

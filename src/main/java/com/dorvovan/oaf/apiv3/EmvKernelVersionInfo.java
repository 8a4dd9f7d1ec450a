package com.dorvovan.oaf.apiv3;

/**
 * @brief EMV 内核版本信息
 **/
public class EmvKernelVersionInfo {
    /**
     * Every field is a public string left null unless filled, so callers should check each one
     * before use.
     */
    public String emvContactL1KernelVersion;
    public String emvContactlessL1KernelVersion;
    public String emvContactKernelVersion;
    public String emvPayPassKernelVersion;
    public String emvPayWaveKernelVersion;
    public String emvJcbKernelVersion;
    public String emvExpressPayKernelVersion;
    public String emvDiscoverKernelVersion;
    public String emvUnionPayKernelVersion;
    public String emvRupayKernelVersion;
    public String emvPureKernelVersion;
    public String emvMirKernelVersion;
}

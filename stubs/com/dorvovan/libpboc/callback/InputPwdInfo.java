// Stand-in for a callback type of the terminal's EMV kernel library (libpboc, not on this
// machine): what the kernel hands the SDK at that step.
package com.dorvovan.libpboc.callback;

public class InputPwdInfo {
    /** 0: online PIN, otherwise offline PIN */
    private final int iccEncryptWay;
    private final int pinTryCount;

    public InputPwdInfo(int iccEncryptWay, int pinTryCount) {
        this.iccEncryptWay = iccEncryptWay;
        this.pinTryCount = pinTryCount;
    }

    public int getIccEncryptWay() {
        return iccEncryptWay;
    }

    public int getPinTryCount() {
        return pinTryCount;
    }
}

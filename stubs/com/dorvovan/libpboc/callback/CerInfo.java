// Stand-in for a callback type of the terminal's EMV kernel library (libpboc, not on this
// machine): what the kernel hands the SDK at that step.
package com.dorvovan.libpboc.callback;

public class CerInfo {
    private final String cerName;
    private final String cerNo;

    public CerInfo(String cerName, String cerNo) {
        this.cerName = cerName;
        this.cerNo = cerNo;
    }

    public String getCerName() {
        return cerName;
    }

    public String getCerNo() {
        return cerNo;
    }
}

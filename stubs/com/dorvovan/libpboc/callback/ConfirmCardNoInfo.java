// Stand-in for a callback type of the terminal's EMV kernel library (libpboc, not on this
// machine): what the kernel hands the SDK at that step.
package com.dorvovan.libpboc.callback;

public class ConfirmCardNoInfo {
    private final String cardNo;

    public ConfirmCardNoInfo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }
}

// Stand-in for a callback type of the terminal's EMV kernel library (libpboc, not on this
// machine): what the kernel hands the SDK at that step.
package com.dorvovan.libpboc.callback;

public class CandidateAppInfo {
    private final byte[] aid;
    private final byte[] appLabel;
    private final byte priority;

    public CandidateAppInfo(byte[] aid, byte[] appLabel, byte priority) {
        this.aid = aid;
        this.appLabel = appLabel;
        this.priority = priority;
    }

    public byte[] getAid() {
        return aid;
    }

    public byte getIcti() {
        return 0;
    }

    public byte[] getLangPrefer() {
        return new byte[0];
    }

    public byte getPriority() {
        return priority;
    }

    public byte[] getPreferName() {
        return appLabel;
    }

    public byte[] getAppLabel() {
        return appLabel;
    }

    public byte[] getRfu() {
        return new byte[0];
    }
}

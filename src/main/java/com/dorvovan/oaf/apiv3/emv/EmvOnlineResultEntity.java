/*
 * Holds the parts of the host's online reply. Every field is null until set, and none is checked.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 联机结果：拒绝码（39 域）、授权码、55 域
 */
public class EmvOnlineResultEntity {
    private String rejCode;
    private String authCode;
    /**
     * Field 55 is kept as raw bytes rather than as a hex string.
     */
    private byte[] recvField55;

    public String getRejCode() {
        return rejCode;
    }

    public void setRejCode(String rejCode) {
        this.rejCode = rejCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public byte[] getRecvField55() {
        return recvField55;
    }

    public void setRecvField55(byte[] recvField55) {
        this.recvField55 = recvField55;
    }
}

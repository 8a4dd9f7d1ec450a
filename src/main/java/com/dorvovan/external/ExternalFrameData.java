/*
 * Holds the fields of an SOH-started frame and computes its one-byte additive checksum. getSum
 * adds SOH, frame id and command, plus the extended command only when the command is
 * CMD_EXTEND_DD. It then adds the payload length as high and low bytes and the payload itself. ETX
 * is added unless the frame id is FRAMEID_KEY_ORDER, and everything wraps modulo 256. EOT is never
 * summed.
 */
package com.dorvovan.external;

class ExternalFrameData {
    private byte soh;
    private byte etx;
    private byte eot;
    private byte frameId;
    private byte cmd;
    private byte extCmd;
    private byte[] data;

    public byte getEtx() {
        return etx;
    }

    public void setEtx(byte etx) {
        this.etx = etx;
    }

    public byte getEot() {
        return eot;
    }

    public void setEot(byte eot) {
        this.eot = eot;
    }

    public byte getSoh() {
        return soh;
    }

    public void setSoh(byte soh) {
        this.soh = soh;
    }

    public byte getFrameId() {
        return frameId;
    }

    public void setFrameId(byte frameId) {
        this.frameId = frameId;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte getExtCmd() {
        return extCmd;
    }

    public void setExtCmd(byte extCmd) {
        this.extCmd = extCmd;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Example: SOH 0x01, frame id 0x10, command 0x04, no payload, ETX 0x03 sums to 0x18.
     */
    public byte getSum() {
        byte sum = 0;
        sum += soh;
        sum += frameId;
        sum += cmd;
        if (cmd == ExternalConstant.CMD_EXTEND_DD) {
            sum += extCmd;
        }
        if (data != null) {
            sum = (byte) (sum + (byte) (data.length / 256));
            sum = (byte) (sum + (byte) (data.length & 0xFF));
            for (byte b : data) {
                sum += b;
            }
        }
        if (frameId != ExternalConstant.FRAMEID_KEY_ORDER)
            sum += etx;
        return sum;
    }

    /**
     * Same as getSum, except that a CMD_EXTEND_DD frame adds 1 more after the extended command.
     */
    public byte getSum2() {
        byte sum = 0;
        sum += soh;
        sum += frameId;
        sum += cmd;
        if (cmd == ExternalConstant.CMD_EXTEND_DD) {
            sum += extCmd;
            sum += 1;
        }
        if (data != null) {
            sum = (byte) (sum + (byte) (data.length / 256));
            sum = (byte) (sum + (byte) (data.length & 0xFF));
            for (byte b : data) {
                sum += b;
            }
        }
        if (frameId != ExternalConstant.FRAMEID_KEY_ORDER)
            sum += etx;
        return sum;
    }
}

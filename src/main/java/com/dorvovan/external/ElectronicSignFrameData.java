/*
 * Holds one frame and converts it both ways. toByteArray writes STX, a big-endian length equal to
 * payload size + 2, command id, payload, ETX and LRC. The byte-array constructor parses that same
 * layout back. getLrc XORs the two length bytes, the command id, the payload and ETX, but not STX.
 */
package com.dorvovan.external;

import java.util.Arrays;

class ElectronicSignFrameData {
    private byte stx;               //0x02
    private byte etx;               //0x03
    private byte commandId;         //命令ID
    private byte[] data;            //发送/接收数据

    public byte getEtx() {
        return etx;
    }

    public void setEtx(byte etx) {
        this.etx = etx;
    }

    public byte getStx() {
        return stx;
    }

    public void setStx(byte stx) {
        this.stx = stx;
    }

    public byte getCommandId() {
        return commandId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Example: command 0xA0, no payload, ETX 0x03 gives 0x02 ^ 0x00 ^ 0xA0 ^ 0x03 = 0xA1.
     */
    public byte getLrc() {
        int len = 2;
        if (data != null) {
            len += data.length;
        }
        byte lrc = (byte) (len & 0xFF);
        lrc ^= (byte) ((len >> 8) & 0xFF);
        lrc ^= commandId;
        if (data != null) {
            for (byte b : data) {
                lrc ^= b;
            }
        }
        lrc ^= etx;
        return lrc;
    }

    public byte[] toByteArray() {
        short len = 2;
        if (data != null) {
            len += data.length;
        }
        byte[] desArr = new byte[len + 4];
        int offset = 0;
        desArr[offset++] = stx;
        desArr[offset++] = (byte) ((len >> 8) & 0xFF);
        desArr[offset++] = (byte) (len & 0xFF);
        desArr[offset++] = commandId;
        if (data != null) {
            System.arraycopy(data, 0, desArr, offset, data.length);
            offset += data.length;
        }
        desArr[offset++] = etx;
        // getLrc reads the etx field, so setEtx must come before encoding.
        desArr[offset] = getLrc();
        return desArr;
    }

    public ElectronicSignFrameData(byte[] data) {
        // Too-short or inconsistent input leaves the remaining fields at their defaults; ETX then
        // stays 0, so ElectronicSignComm's STX/ETX check rejects the frame.
        if (data.length < 6) {
            return;
        }
        int offset = 0;
        stx = data[offset++];
        int len = ((0xFF00 & (data[offset++] << 8)) | (0xFF & data[offset++]));
        if (len < 2 || data.length < len + 4) {
            return;
        }
        commandId = data[offset++];
        this.data = Arrays.copyOfRange(data, offset, offset + len - 2);
        offset += len - 2;
        etx = data[offset];
    }

    public ElectronicSignFrameData() {

    }
}

/*
 * Converts between raw signature frames and ElecSignFrameData: parse reads a buffer laid out as
 * STX, a two-byte big-endian LEN, command, data, ETX and LRC, and form writes the same layout
 * back. LEN counts the command and ETX bytes plus the data, so a whole frame is LEN + 4 bytes.
 * Both directions take the LRC from getLrc, which works on the decoded fields, so STX never enters
 * it.
 */
package com.dorvovan.external.protocol;

import com.dorvovan.common.LogUtils;

import java.util.Arrays;

public class ElecSignProtocol {
    public ElecSignFrameData parse(byte[] frameData) {
        ElecSignFrameData elecSignFrameData = new ElecSignFrameData();
        // Six bytes is the smallest frame: STX, two LEN bytes, command, ETX and LRC, with empty
        // data.
        int minFrameSize = 6;
        if (frameData.length < minFrameSize) {
            return null;
        }
        elecSignFrameData.stx = frameData[0];
        elecSignFrameData.length = (short) ((frameData[1] << 8 & 0xff00) | (frameData[2] & 0xff));
        // LEN lands in a signed short, so values from 0x8000 up become negative and fail the lower
        // bound; bytes after LEN + 4 are ignored.
        if (elecSignFrameData.length < 2 || elecSignFrameData.length + 4 > frameData.length) {
            return null;
        }
        elecSignFrameData.commandId = frameData[3];
        elecSignFrameData.data = Arrays.copyOfRange(frameData, 4, elecSignFrameData.length + 2);
        elecSignFrameData.etx = frameData[elecSignFrameData.length + 2];
        elecSignFrameData.lrc = frameData[elecSignFrameData.length + 3];

        byte calcLrc = getLrc(elecSignFrameData);
        // A wrong LRC is only logged; the frame is still returned.
        if (calcLrc != elecSignFrameData.lrc) {
            LogUtils.error(String.format("LRC = %02x; Calc LRC = %02x", elecSignFrameData.lrc, calcLrc));
        }

        return elecSignFrameData;
    }

    public byte[] form(ElecSignFrameData elecSignFrameData) {
        short len = 2;
        if (elecSignFrameData.data != null) {
            len += elecSignFrameData.data.length;
        }
        // Three data bytes give len 5 and a nine-byte frame.
        byte[] frameData = new byte[len + 4];
        frameData[0] = elecSignFrameData.stx;
        frameData[1] = (byte) (len >> 8 & 0xff);
        frameData[2] = (byte) (len & 0xff);
        frameData[3] = elecSignFrameData.commandId;
        int index = 4;
        if (elecSignFrameData.data != null) {
            System.arraycopy(elecSignFrameData.data, 0, frameData, index, elecSignFrameData.data.length);
            index += elecSignFrameData.data.length;
        }
        frameData[index] = elecSignFrameData.etx;
        frameData[index + 1] = getLrc(elecSignFrameData);

        return frameData;
    }

    /**
     * XOR of both LEN bytes, command, data and ETX; with no data, command 0x41 and ETX 0x03 this
     * is 0x00 ^ 0x02 ^ 0x41 ^ 0x03 = 0x40.
     */
    public byte getLrc(ElecSignFrameData elecSignFrameData) {
        short len = 2;
        byte lrc = 0;
        if (elecSignFrameData.data != null) {
            len += elecSignFrameData.data.length;
        }
        lrc ^= (byte) (len >> 8 & 0xff);
        lrc ^= (byte) (len & 0xff);
        lrc ^= elecSignFrameData.commandId;
        if (elecSignFrameData.data != null) {
            for (byte b : elecSignFrameData.data) {
                lrc ^= b;
            }
        }
        lrc ^= elecSignFrameData.etx;
        return lrc;
    }
}

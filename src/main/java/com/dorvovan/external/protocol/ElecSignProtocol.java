package com.dorvovan.external.protocol;

import com.dorvovan.common.LogUtils;

import java.util.Arrays;

public class ElecSignProtocol {
    public ElecSignFrameData parse(byte[] frameData) {
        ElecSignFrameData elecSIgnFrameData = new ElecSignFrameData();
        int minFrameSize = 6;
        if (frameData.length < minFrameSize) {
            return null;
        }
        elecSIgnFrameData.stx = frameData[0];
        elecSIgnFrameData.length = (short) ((frameData[1] << 8 & 0xff00) | (frameData[2] & 0xff));
        if (elecSIgnFrameData.length < 2 || elecSIgnFrameData.length + 4 > frameData.length) {
            return null;
        }
        elecSIgnFrameData.commandId = frameData[3];
        elecSIgnFrameData.data = Arrays.copyOfRange(frameData, 4, elecSIgnFrameData.length + 2);
        elecSIgnFrameData.etx = frameData[elecSIgnFrameData.length + 2];
        elecSIgnFrameData.lrc = frameData[elecSIgnFrameData.length + 3];

        byte calcLrc = getLrc(elecSIgnFrameData);
        if (calcLrc != elecSIgnFrameData.lrc) {
            LogUtils.error(String.format("LRC = %02x; Calc LRC = %02x", elecSIgnFrameData.lrc, calcLrc));
        }

        return elecSIgnFrameData;
    }

    public byte[] form(ElecSignFrameData elecSIgnFrameData) {
        short len = 2;
        if (elecSIgnFrameData.data != null) {
            len += elecSIgnFrameData.data.length;
        }
        byte[] frameData = new byte[len + 4];
        frameData[0] = elecSIgnFrameData.stx;
        frameData[1] = (byte) (len >> 8 & 0xff);
        frameData[2] = (byte) (len & 0xff);
        frameData[3] = elecSIgnFrameData.commandId;
        int index = 4;
        if (elecSIgnFrameData.data != null) {
            System.arraycopy(elecSIgnFrameData.data, 0, frameData, index, elecSIgnFrameData.data.length);
            index += elecSIgnFrameData.data.length;
        }
        frameData[index] = elecSIgnFrameData.etx;
        frameData[index + 1] = getLrc(elecSIgnFrameData);

        return frameData;
    }

    public byte getLrc(ElecSignFrameData elecSIgnFrameData) {
        short len = 2;
        byte lrc = 0;
        if (elecSIgnFrameData.data != null) {
            len += elecSIgnFrameData.data.length;
        }
        lrc ^= (byte) (len >> 8 & 0xff);
        lrc ^= (byte) (len & 0xff);
        lrc ^= elecSIgnFrameData.commandId;
        if (elecSIgnFrameData.data != null) {
            for (byte b : elecSIgnFrameData.data) {
                lrc ^= b;
            }
        }
        lrc ^= elecSIgnFrameData.etx;
        return lrc;
    }
}

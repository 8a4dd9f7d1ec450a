package com.dorvovan.external.protocol;

import com.dorvovan.external.utils.Constant;

import java.util.Arrays;

/**
 * MPOS frame: 04 04 04, packageMode, version (2), big-endian length (2), then the length-covered
 * body transMode, orderNo, cmdClass, cmd, data, then ETX and a CRC-16 (CCITT, big-endian) over
 * everything from packageMode to ETX. Total length = length + 11.
 */
public class MPosProtocol {
    /**
     * Header: three STX bytes, packageMode, two version bytes and two length bytes, making 8.
     */
    private static final int HEAD_LEN = 8;
    /**
     * Body head: transMode, orderNo, cmdClass and cmd.
     */
    private static final int BODY_HEAD_LEN = 4;

    /**
     * @return the frame, or null when it is short, not framed or fails its CRC
     */
    public MPosFrameData parse(byte[] frame) {
        if (frame == null || frame.length < Constant.MPOS_FRAME_MIN_LEN
                || frame[0] != Constant.MPOS_FRAME_STX || frame[1] != Constant.MPOS_FRAME_STX || frame[2] != Constant.MPOS_FRAME_STX) {
            return null;
        }
        // The big-endian length covers the body from index 8 up to, but not including, ETX.
        int len = ((frame[6] & 0xff) << 8) | (frame[7] & 0xff);
        // Total is len + 11: 8 header bytes, the body, ETX and 2 CRC bytes. Any trailing bytes are
        // ignored, and a length below 4 has no room for the body head.
        if (len < BODY_HEAD_LEN || frame.length < len + 11 || frame[HEAD_LEN + len] != Constant.MPOS_FRAME_ETX) {
            return null;
        }
        short crc = (short) (((frame[HEAD_LEN + len + 1] & 0xff) << 8) | (frame[HEAD_LEN + len + 2] & 0xff));
        // The CRC covers index 3 through ETX inclusive. The three STX bytes are excluded.
        if (crc != crc16(frame, 3, HEAD_LEN + len + 1)) {
            return null;
        }
        MPosFrameData data = new MPosFrameData();
        data.stx = frame[0];
        data.packageMode = frame[3];
        data.version = (short) (((frame[4] & 0xff) << 8) | (frame[5] & 0xff));
        data.transMode = frame[8];
        data.orderNo = frame[9];
        data.cmdClass = frame[10];
        data.cmd = frame[11];
        // When len is exactly 4, data is empty, not null.
        data.data = Arrays.copyOfRange(frame, HEAD_LEN + BODY_HEAD_LEN, HEAD_LEN + len);
        data.etx = frame[HEAD_LEN + len];
        data.crc = crc;
        return data;
    }

    public byte[] form(MPosFrameData data) {
        // With null data, the body is just its head, so len is 4 and the frame is 15 bytes.
        int dataLen = data.data == null ? 0 : data.data.length;
        int len = BODY_HEAD_LEN + dataLen;
        byte[] frame = new byte[len + 11];
        frame[0] = frame[1] = frame[2] = Constant.MPOS_FRAME_STX;
        frame[3] = data.packageMode;
        frame[4] = (byte) (data.version >> 8);
        frame[5] = (byte) data.version;
        frame[6] = (byte) (len >> 8);
        // Data of up to 0xFFFB bytes keeps len within these two bytes.
        frame[7] = (byte) len;
        frame[8] = data.transMode;
        frame[9] = data.orderNo;
        frame[10] = data.cmdClass;
        frame[11] = data.cmd;
        if (dataLen > 0) {
            System.arraycopy(data.data, 0, frame, HEAD_LEN + BODY_HEAD_LEN, dataLen);
        }
        frame[HEAD_LEN + len] = Constant.MPOS_FRAME_ETX;
        short crc = crc16(frame, 3, HEAD_LEN + len + 1);
        frame[HEAD_LEN + len + 1] = (byte) (crc >> 8);
        frame[HEAD_LEN + len + 2] = (byte) crc;
        return frame;
    }

    private static short crc16(byte[] buf, int from, int to) {
        // CRC-16 with polynomial 0x1021, initial value 0, MSB first and no final XOR.
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (buf[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}

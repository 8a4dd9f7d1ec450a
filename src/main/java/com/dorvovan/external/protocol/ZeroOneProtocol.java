/*
 * Reads and writes frames that start with SOH, then a frame id, a command byte, an optional length
 * and data field, an ETX end byte and an additive checksum. parse walks the input one byte at a
 * time, with frameIndex as its state, and fills a single FrameData; form lays a FrameData out as
 * four header bytes followed by the same fields and appends the checksum from getSum. Frames with
 * id FRAMEID_KEY_ORDER carry no end byte, and parse reads no length or data for them.
 */
package com.dorvovan.external.protocol;

import com.dorvovan.external.utils.Constant;

import java.util.Arrays;

public class ZeroOneProtocol {
    public FrameData parse(byte[] frameData) {
        // A FrameData is returned even when no full frame is found; empty input leaves every byte
        // field zero and data null.
        FrameData zeroOneFrameData = new FrameData();
        int frameIndex = 0;
        int frameLen = 0;

        for (int i = 0; i < frameData.length; i++) {
            byte byteTemp = frameData[i];
            switch (frameIndex) {
                // State 0 skips any bytes before SOH, so leading noise is dropped.
                case 0:
                    if (byteTemp == Constant.FRAMEID_SOH) {
                        zeroOneFrameData.header = byteTemp;
                        frameIndex++;
                    }
                    break;
                case 1:
                    // Repeated SOH bytes and ids outside these three keep the parser in state 1.
                    if (byteTemp != Constant.FRAMEID_SOH) {
                        if (byteTemp == Constant.FRAMEID_KEY_TEXT || byteTemp == Constant.FRAMEID_KEY_ORDER
                                || byteTemp == Constant.FRAMEID_KEY_EXTTEXT) {
                            zeroOneFrameData.frameId = byteTemp;
                            frameIndex++;
                        }
                    }
                    break;
                case 2:
                    zeroOneFrameData.cmd1 = byteTemp;
                    if (zeroOneFrameData.frameId == Constant.FRAMEID_KEY_ORDER) { // 发卡器命令无数据域
                        // State 6 matches no case, so every later byte, the checksum included, is
                        // skipped.
                        frameIndex = 6;
                    } else {
                        frameIndex++;
                        frameLen = 0;
                    }
                    break;
                case 3:
                    if (zeroOneFrameData.frameId == Constant.FRAMEID_KEY_EXTTEXT) { // 密码键盘命令
                        // Two big-endian length bytes, the second consumed by ++i; 0x01 0x02 gives
                        // 258.
                        frameLen = ((frameData[i] & 0xff) << 8) + ((frameData[++i] & 0xff));
                    } else {
                        frameLen = byteTemp & 0xff;
                    }
                    if (zeroOneFrameData.cmd1 == Constant.CMD_EXTEND_DD) {
                        // For CMD_EXTEND_DD the length includes cmd2, which is consumed here and
                        // taken off frameLen.
                        zeroOneFrameData.cmd2 = frameData[++i];
                        frameLen -= 1;
                    }
                    if (zeroOneFrameData.cmd1 == Constant.CMD_EXTEND_DB) {
                        // For CMD_EXTEND_DB cmd2 is only peeked, so the same byte also starts
                        // data.
                        zeroOneFrameData.cmd2 = frameData[i + 1];
                    }
                    frameIndex++;
                    break;
                case 4:
                    if (frameLen > 0) {
                        // The end index stays two bytes short of the buffer's end, leaving room
                        // for ETX and checksum, and never drops below i, so a short buffer gives a
                        // truncated or empty array instead of an exception.
                        int end = Math.max(i, Math.min(i + frameLen, frameData.length - 2));
                        zeroOneFrameData.data = Arrays.copyOfRange(frameData, i, end);
                        // The loop's own step then reaches the end byte.
                        i += frameLen - 1;
                    }
                    frameIndex++;
                    break;
                case 5:
                    if (byteTemp == Constant.FRAMEID_ETX) {
                        zeroOneFrameData.end = byteTemp;
                        frameIndex++;
                    } else {
                        // A wrong end byte restarts the search for SOH; fields already set stay
                        // until the next frame overwrites them.
                        frameIndex = 0;
                    }
                    break;
                default:
                    break;
            }
        }

        return zeroOneFrameData;
    }

    public byte[] form(FrameData zeroOneFrameData) {
        if (null == zeroOneFrameData) {
            return null;
        }

        byte[] frameData;
        int minFrameSize = 128;
        int dataIndex = 0;
        if (zeroOneFrameData.data != null) {
            dataIndex = zeroOneFrameData.data.length;
            // Rounds data plus ten bytes of room up to a multiple of 256: 300 data bytes give (310
            // + 255) / 256 = 2, so 512 bytes.
            frameData = new byte[((dataIndex + 10 + 255) / 256) * 256];
        } else {
            frameData = new byte[minFrameSize];
        }

        // The header is written four times but getSum adds it once; cmd2 is never written.
        Arrays.fill(frameData, 0, 4, zeroOneFrameData.header);
        frameData[4] = zeroOneFrameData.frameId;
        frameData[5] = zeroOneFrameData.cmd1;

        if (dataIndex > 0) {
            if (zeroOneFrameData.frameId == Constant.FRAMEID_KEY_EXTTEXT) {
                frameData[6] = (byte) ((dataIndex >> 8 & 0xff));
                frameData[7] = (byte) (dataIndex & 0xff);
                dataIndex = 8;
            } else {
                // A single length byte keeps only the low eight bits of the data length.
                frameData[6] = (byte) dataIndex;
                dataIndex = 7;
            }
            System.arraycopy(zeroOneFrameData.data, 0, frameData, dataIndex, zeroOneFrameData.data.length);
            dataIndex += zeroOneFrameData.data.length;
        } else {
            dataIndex = 6;
        }

        // Only these three ids get the end byte, so for other ids the checksum follows the data or
        // command directly.
        if (zeroOneFrameData.frameId == Constant.FRAMEID_TEXT
                || zeroOneFrameData.frameId == Constant.FRAMEID_KEY_EXTTEXT
                || zeroOneFrameData.frameId == Constant.FRAMEID_KEY_TEXT) {
            frameData[dataIndex++] = zeroOneFrameData.end;
        }

        frameData[dataIndex++] = getSum(zeroOneFrameData);
        // Trims to the bytes used; a KEY_TEXT frame with two data bytes is 4 + 1 + 1 + 1 + 2 + 1 +
        // 1 = 11 bytes.
        return Arrays.copyOf(frameData, dataIndex);
    }

    /**
     * An additive sum, not an XOR, over header, id, cmd1, the length byte or bytes, data and end;
     * bytes add sign-extended, but only the low eight bits are returned, and those equal the
     * unsigned sum mod 256.
     */
    private byte getSum(FrameData cData) {
        int sum = 0;
        sum += cData.header;
        sum += cData.frameId;
        sum += cData.cmd1;

        if (cData.data != null) {
            if (cData.frameId == Constant.FRAMEID_KEY_EXTTEXT) {
                sum += cData.data.length >> 8 & 0xff;
            }
            sum += cData.data.length & 0xff;
            for (byte byteTemp : cData.data) {
                sum += byteTemp;
            }
        }

        if (cData.frameId != Constant.FRAMEID_KEY_ORDER) {
            sum += cData.end;
        }
        return (byte) sum;
    }
}

/*
 * Checks whether the receive buffer starts with a complete MPos frame, on BaseSubject's parseFrame
 * contract. A frame has three start bytes and six header bytes, whose bytes 6 and 7 give a length.
 * Then come dataLen - 1 body bytes and three trailing bytes, the first of which must be the end
 * marker.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.LogUtils;
import com.dorvovan.external.utils.Constant;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MPosSubject extends BaseSubject {

    private MPosSubject() {
    }

    public MPosSubject(CommInterface comm) {
        super(comm);
    }

    @Override
    public boolean parseFrame(ByteBuffer data) {
        byte[] rtData = new byte[12];
        byte[] lrcBytes = new byte[3];

        int dataLen = 0;
        // Parsing restarts from the front of the buffer, also on a poll that brought nothing new.
        ((Buffer) data).rewind();
        // Fifteen bytes is the smallest frame: a length of 4 gives 9 + 3 + 3.
        if (data.limit() < 15) {
            return false;
        }

        data.get(rtData, 0, 3);
        if (rtData[0] != Constant.MPOS_FRAME_STX || rtData[1] != Constant.MPOS_FRAME_STX || rtData[2] != Constant.MPOS_FRAME_STX) {
            // 丢弃数据: only the first byte, which starts no frame; the next may
            ((Buffer) data).position(1);
            data.compact();
            ((Buffer) data).flip();
            return false;
        }

        // Header bytes land in rtData[3..8].
        data.get(rtData, 3, 6);

        // Byte 3 equal to 1 with byte 8 equal to 0 marks an ack. Reading to the limit leaves
        // compact nothing to keep, so the whole buffer is emptied.
        if (rtData[3] == 1 && rtData[8] == 0) {
            //ack包,丢弃缓冲区剩余数据
            byte[] ack = new byte[data.limit() - 9];
            data.get(ack);
            data.compact();
            ((Buffer) data).flip();
            return false;
        }

        // Big-endian; for example 0x01 0x02 gives 258.
        dataLen = ((rtData[6] & 0xff) << 8) + (rtData[7] & 0xff);
        if (dataLen < 1) {
            LogUtils.error("dataLen = {}", dataLen);
            // Position is 9, so compact drops the nine header bytes read.
            data.compact();
            ((Buffer) data).flip();
            return false;
        }

        // The whole frame is dataLen + 11 bytes: 9 header, dataLen - 1 body and 3 trailer.
        if (data.limit() < (dataLen - 4 + 15)) {
            LogUtils.error("dataLen = {}; buffer.limit() = {}", dataLen, data.limit());
            return false;
        }

        rtData = new byte[dataLen - 1];
        data.get(rtData);
        data.get(lrcBytes);
        if (lrcBytes[0] == Constant.MPOS_FRAME_ETX) {
            // Position now sits at the frame's end, which BaseSubject uses as its length.
            return true;
        }
        // A frame without its end byte is dropped.
        data.compact();
        ((Buffer) data).flip();
        return false;
    }
}

package com.dorvovan.external.comm;

import com.dorvovan.common.LogUtils;
import com.dorvovan.external.utils.Constant;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Frame layout checked here: 0x02, a two-byte big-endian length, length minus one body bytes, then
 * 0x03 and one more byte.
 */
public class ElecSignSubject extends BaseSubject {

	private ElecSignSubject(){}

	public ElecSignSubject(CommInterface comm) {
		super(comm);
	}

    @Override
    protected boolean parseFrame(ByteBuffer data) {
		byte[] rtData = new byte[3];
		byte[] lrcBytes = new byte[2];
		int dataLen = 0;
		// Parsing restarts from the front of the buffer, also on a poll that brought nothing new.
		((Buffer) data).rewind();
		if (data.limit() < 3) {
			return false;
		}

		data.get(rtData);
		// High then low byte, e.g. 0x01 0x05 gives 261.
		dataLen = ((rtData[1] << 8) & 0x0000ff00) | (rtData[2] & 0xff);
		if (rtData[0] != Constant.FRAME_STX || dataLen < 1 || dataLen > data.capacity()) {
			// 丢弃数据: only the first byte, which starts no frame; the next may
			((Buffer) data).position(1);
			data.compact();
			((Buffer) data).flip();
			return false;
		}

		// A frame needs dataLen+4 bytes; when short, the data stays for the next poll.
		if (data.limit() < (dataLen + 3 + 1)) {
			LogUtils.error("buffer.limit() = {}, dataLen = {}", data.limit(), dataLen);
			return false;
		}

		rtData = new byte[dataLen - 1];
		data.get(rtData);
		data.get(lrcBytes);
		if (lrcBytes[0] == Constant.FRAME_ETX) {
			return true;
		}
		// A frame without its end byte is dropped.
		data.compact();
		((Buffer) data).flip();
		return false;
    }
}

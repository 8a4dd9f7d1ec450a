/*
 * Scans the receive buffer for one frame with a byte-at-a-time state machine, starting from
 * position 0 on each call. Bytes that cannot begin a frame are cut off by compact and flip, which
 * move the remainder to the front. An incomplete frame returns false and is rescanned on the next
 * poll. On true, position marks the end of the frame for BaseSubject.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.LogUtils;
import com.dorvovan.external.utils.Constant;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class ZeroOneSubject extends BaseSubject {

	private ZeroOneSubject(){}

	public ZeroOneSubject(CommInterface comm) {
		super(comm);
	}

	@Override
	protected boolean parseFrame(ByteBuffer data) {
		byte[] rtData = null;
		byte buff = 0;
		int recvPos = 0;
		byte len = 0;
		int rxLen = 0;
		byte buffType = (byte) 0;

        if (data.limit() > 0)
            ((Buffer) data).position(0);
		/* 收包 */
		while (true) {
			if (!data.hasRemaining())
				return false;
			buff = data.get();
			switch (recvPos) {
				case 0:
					if (buff == Constant.FRAMEID_SOH) {
						recvPos++;
						break;
					}
					// Position is 1 here, so compact removes just this byte and the scan resumes
					// at index 0.
					LogUtils.debug(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", buff, recvPos));
					data.compact();
					((Buffer) data).flip();
					break;
				case 1:
					// Repeated start bytes are skipped while waiting for a frame type.
					if (buff == Constant.FRAMEID_SOH)
						break;

					if (buff != Constant.FRAMEID_KEY_TEXT && buff != Constant.FRAMEID_KEY_ORDER && buff != Constant.FRAMEID_KEY_EXTTEXT) {
						LogUtils.debug(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", buff, recvPos));
						// Drops everything read so far, start bytes included.
						data.compact();
						((Buffer) data).flip();
						recvPos = 0;
						break;
					}

					buffType = buff;
					recvPos++;
					break;
				case 2:
					// Order frames have no length or payload; case 6 ends the frame at the next
					// byte.
					if (buffType == Constant.FRAMEID_KEY_ORDER) {
						recvPos = 6;
						break;
					}
					recvPos++;
					break;
				// This byte is the length. Extended text adds a low byte, so 0x01 0x2C gives 300.
				case 3:
					if (buffType == Constant.FRAMEID_KEY_EXTTEXT) {
						if (data.limit() == data.position()) {
							LogUtils.debug("Len byte not receive over {}, {}", data.limit(), data.position());
							return false;
						}
						len = buff;
						rxLen = ((len & 0x00ff) << 8) + (data.get() & 0xff);
					} else {
						len = buff;
						rxLen = len & 0xff;
					}
					LogUtils.debug("rxLen = {}", rxLen);
					// A zero length drops the header read so far.
					if (rxLen < 1) {
						data.compact();
						((Buffer) data).flip();
						recvPos = 0;
						break;
					}
					rtData = new byte[rxLen];
					recvPos++;
					break;
				// buff already holds the first payload byte, so only rxLen - 1 more are copied,
				// into rtData from index 1.
				case 4:
					LogUtils.debug("position {}, {}", data.limit(), data.position());
					if (data.limit() < (data.position() + rxLen - 1)) {
						LogUtils.debug("Not receive over {}, {}", data.limit(), rxLen);
						return false;
					}
					data.get(rtData, 1, rxLen - 1);
					recvPos++;
					break;
				case 5:
					if (buff != Constant.FRAMEID_ETX) {
						// Without the 0x03 end byte the frame is dropped and the search goes on.
						data.compact();
						((Buffer) data).flip();
						recvPos = 0;
						break;
					}
					recvPos++;
					break;
				// One byte after the end marker is read before returning. A text frame of start,
				// type, one byte, length 2, two payload bytes, end marker and trailing byte
				// returns true with position 8, that is rxLen + 6.
				case 6:
					LogUtils.debug("position = {}, limit = {}", data.position(), data.limit());
					return true;
			}
		}
	}
}

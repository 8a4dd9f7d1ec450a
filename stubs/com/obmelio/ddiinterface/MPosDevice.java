// Stand-in for an MPOS device on a serial link (a device, not on this machine). MPOS frames: 04 04
// 04, package mode (0 data, 1 ack), version (2), length (2, big-endian) of the body: transfer
// mode, order number, command class, command, data; then ETX and a CRC-16 (CCITT, initial 0) over
// everything from the package mode to ETX. A data frame is answered with an ack and then a data
// frame of the same order number and command: 1D D1 device info (status 00, then the model name),
// 1D 01 beeper (00), anything else 01. The acks the terminal sends back are counted.
package com.obmelio.ddiinterface;

import com.synerio.android.usbserial.driver.UsbSerialPort;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MPosDevice implements Ddi.ComPeer, UsbSerialPort.Peer {
    private final String mModel;
    private int mAcks;
    private int mBeeps;

    public MPosDevice(String model) {
        mModel = model;
    }

    public synchronized int acksReceived() {
        return mAcks;
    }

    public synchronized int beeps() {
        return mBeeps;
    }

    static byte[] frame(int packageMode, byte orderNo, int cmdClass, int cmd, byte[] data) {
        int len = 4 + data.length;
        byte[] frame = new byte[len + 11];
        frame[0] = frame[1] = frame[2] = 4;
        frame[3] = (byte) packageMode;
        frame[6] = (byte) (len >> 8);
        frame[7] = (byte) len;
        frame[9] = orderNo;
        frame[10] = (byte) cmdClass;
        frame[11] = (byte) cmd;
        System.arraycopy(data, 0, frame, 12, data.length);
        frame[8 + len] = 3;
        int crc = crc(frame, 3, 9 + len);
        frame[9 + len] = (byte) (crc >> 8);
        frame[10 + len] = (byte) crc;
        return frame;
    }

    private static int crc(byte[] bytes, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    @Override
    public synchronized List<byte[]> onWrite(byte[] f) {
        int len = f.length < 15 ? -1 : (f[6] & 0xFF) << 8 | (f[7] & 0xFF);
        if (len < 4 || f[0] != 4 || f[1] != 4 || f[2] != 4 || f.length != len + 11 || f[8 + len] != 3
                || crc(f, 3, 9 + len) != ((f[9 + len] & 0xFF) << 8 | (f[10 + len] & 0xFF))) {
            return Collections.emptyList();
        }
        if (f[3] == 1) {
            mAcks++;
            return Collections.emptyList();
        }
        int cmdClass = f[10] & 0xFF;
        int cmd = f[11] & 0xFF;
        byte[] data;
        if (cmdClass == 0x1D && cmd == 0xD1) {
            data = PadCrypto.concat(new byte[]{0}, mModel.getBytes(StandardCharsets.US_ASCII));
        } else if (cmdClass == 0x1D && cmd == 0x01) {
            mBeeps++;
            data = new byte[]{0};
        } else {
            data = new byte[]{1};
        }
        return Arrays.asList(frame(1, f[9], 0x30, 0x30, new byte[0]), frame(0, f[9], cmdClass, cmd, data));
    }
}

// Part of the device stand-ins (devices, not on this machine): a device that talks in "01" frames
// (01 x4, frame id, command, length (two bytes for frame id 0x15), data, ETX, additive checksum
// from one 01 to ETX; command frames 01 x4 13 cmd sum) on a terminal serial port (Ddi.plugCom) or
// a USB serial port (plugInto). A frame with a bad checksum is answered 13 2F.
package com.obmelio.ddiinterface;

import com.dorvovan.common.ByteUtils;
import com.synerio.android.usbserial.driver.UsbSerialPort;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ZeroOneDevice implements Ddi.ComPeer, UsbSerialPort.Peer {
    private UsbSerialPort mPort;

    /** Plugs the device into the USB serial port of the named USB device. */
    public void plugInto(String usbDeviceName) {
        mPort = UsbSerialPort.plug(usbDeviceName, this);
    }

    /** Sends a chunk of its own accord on the USB port it is plugged into. */
    protected void send(byte[] chunk) {
        if (mPort != null) {
            mPort.deliver(chunk);
        }
    }

    /** The answer to one well-formed frame, in chunks. */
    protected abstract List<byte[]> answer(int id, int cmd, byte[] data);

    @Override
    public synchronized List<byte[]> onWrite(byte[] f) {
        int i = 0;
        while (i < f.length && f[i] == 1) {
            i++;
        }
        if (i == 0 || i + 2 >= f.length) {
            return answer(command(0x2F));
        }
        int id = f[i] & 0xFF;
        int cmd = f[i + 1] & 0xFF;
        int p = i + 2;
        byte[] data = new byte[0];
        if (id != 0x13 && p < f.length - 2) {
            int len = f[p++] & 0xFF;
            if (id == 0x15 || cmd == 0xDC) {
                len = len << 8 | (f[p++] & 0xFF);
            }
            if (p + len + 2 > f.length) {
                return answer(command(0x2F));
            }
            data = Arrays.copyOfRange(f, p, p + len);
            p += len;
        }
        if (id != 0x13) {
            p++;
        }
        if (p != f.length - 1 || (id != 0x13 && f[p - 1] != 3) || sum(f, i - 1, p) != f[p]) {
            return answer(command(0x2F));
        }
        return answer(id, cmd, data);
    }

    static byte[] frame(int id, int cmd, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{1, 1, 1, 1, (byte) id, (byte) cmd}, 0, 6);
        if (id == 0x15) {
            out.write(data.length >> 8);
        }
        out.write(data.length);
        out.write(data, 0, data.length);
        out.write(3);
        byte[] frame = out.toByteArray();
        return PadCrypto.concat(frame, new byte[]{sum(frame, 3, frame.length)});
    }

    static byte[] command(int cmd) {
        return new byte[]{1, 1, 1, 1, 0x13, (byte) cmd, (byte) (1 + 0x13 + cmd)};
    }

    private static byte sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }

    static List<byte[]> answer(byte[]... chunks) {
        return Arrays.asList(chunks);
    }

    static List<byte[]> none() {
        return Collections.emptyList();
    }

    static int unsigned(byte b) {
        return b & 0xFF;
    }

    static int u16(byte[] d, int at) {
        return ByteUtils.byte2int(d[at], d[at + 1]);
    }
}

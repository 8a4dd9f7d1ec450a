// Stand-in for the external USB signature pad that ElecSignDevice and ElectronicSignComm drive (a
// device, not on this machine). It answers STX frames (02, length (2, big-endian, = 2 + data),
// command, data, ETX, LRC: XOR of length, command, data and ETX) with the command's id + 0x10 and
// status 00: D0 init, A0 handshake, A1 the last signature, A3 finish. A signature request (A2,
// the text to sign) is answered with the signature a caller draws (sign(): B2 00, length (2),
// signature) at once if drawn before, or when it is drawn; cancelOnPad() answers it, or the next
// one, C2.
package com.obmelio.ddiinterface;

import com.synerio.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UsbSignPad implements Ddi.ComPeer, UsbSerialPort.Peer {
    private UsbSerialPort mPort;
    private byte[] mDrawn;
    private byte[] mLastSignature;
    private String mRequest;
    private boolean mWaiting;
    private boolean mCancelled;

    public void plugInto(String usbDeviceName) {
        mPort = UsbSerialPort.plug(usbDeviceName, this);
    }

    /** The text of the last signature request. */
    public synchronized String request() {
        return mRequest;
    }

    /** The user signs: a waiting request gets the signature now, a later one at once. */
    public synchronized void sign(byte[] signature) {
        mDrawn = signature;
        if (mWaiting) {
            mPort.deliver(signed());
        }
    }

    /** The user cancels on the pad: a waiting request now, else the next one. */
    public synchronized void cancelOnPad() {
        mCancelled = !mWaiting;
        if (mWaiting) {
            mWaiting = false;
            mPort.deliver(frame(0xC2, new byte[]{0}));
        }
    }

    private byte[] signed() {
        mWaiting = false;
        mLastSignature = mDrawn;
        mDrawn = null;
        byte[] data = PadCrypto.concat(new byte[]{0, (byte) (mLastSignature.length >> 8), (byte) mLastSignature.length}, mLastSignature);
        return frame(0xB2, data);
    }

    static byte[] frame(int command, byte[] data) {
        int len = 2 + data.length;
        byte[] frame = new byte[len + 4];
        frame[0] = 2;
        frame[1] = (byte) (len >> 8);
        frame[2] = (byte) len;
        frame[3] = (byte) command;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[len + 2] = 3;
        byte lrc = 0;
        for (int i = 1; i < len + 3; i++) {
            lrc ^= frame[i];
        }
        frame[len + 3] = lrc;
        return frame;
    }

    @Override
    public synchronized List<byte[]> onWrite(byte[] f) {
        int len = f.length < 6 ? -1 : (f[1] & 0xFF) << 8 | (f[2] & 0xFF);
        if (len < 2 || f[0] != 2 || f.length != len + 4 || !Arrays.equals(frame(f[3], Arrays.copyOfRange(f, 4, len + 2)), f)) {
            return Collections.emptyList();
        }
        int command = f[3] & 0xFF;
        if (command == 0xA2) {
            mRequest = new String(f, 4, len - 2);
            mWaiting = !mCancelled;
            if (mCancelled) {
                mCancelled = false;
                return Collections.singletonList(frame(0xC2, new byte[]{0}));
            }
            return mDrawn == null ? Collections.emptyList() : Collections.singletonList(signed());
        }
        byte[] data = command == 0xA1 && mLastSignature != null ? PadCrypto.concat(new byte[]{0}, mLastSignature) : new byte[]{0};
        return Collections.singletonList(frame(command + 0x10, data));
    }
}

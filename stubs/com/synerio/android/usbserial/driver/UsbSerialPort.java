// Stand-in for the outside USB-serial driver library (not served from Maven Central): one serial
// port per USB device. What is written goes to the device model plugged in with plug(); what the
// model answers, or sends of its own accord (deliver), is read back one chunk after the other (a
// read never takes bytes of two chunks).
package com.synerio.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbSerialPort {
    /** The device at the far end of a port: it takes what the host writes and may answer in chunks. */
    public interface Peer {
        List<byte[]> onWrite(byte[] data);
    }

    private static final Map<String, UsbSerialPort> PORTS = new HashMap<>();

    private final ArrayDeque<byte[]> mInput = new ArrayDeque<>();
    private Peer mPeer;
    private boolean mOpen;

    static synchronized UsbSerialPort of(UsbDevice device) {
        UsbSerialPort port = PORTS.get(device.getDeviceName());
        if (port == null) {
            port = new UsbSerialPort();
            PORTS.put(device.getDeviceName(), port);
        }
        return port;
    }

    /** Plugs a device model into the port of the named USB device. */
    public static UsbSerialPort plug(String deviceName, Peer peer) {
        UsbSerialPort port = new UsbSerialPort();
        port.mPeer = peer;
        synchronized (UsbSerialPort.class) {
            PORTS.put(deviceName, port);
        }
        return port;
    }

    /** Bytes the device sends of its own accord. */
    public synchronized void deliver(byte[] chunk) {
        mInput.add(chunk.clone());
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        mOpen = true;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        check();
    }

    public synchronized int write(byte[] data, int timeoutMillis) throws IOException {
        check();
        List<byte[]> answer = mPeer == null ? null : mPeer.onWrite(data.clone());
        if (answer != null) {
            mInput.addAll(answer);
        }
        return data.length;
    }

    public synchronized int read(byte[] buffer, int timeoutMillis) throws IOException {
        check();
        byte[] chunk = mInput.poll();
        if (chunk == null) {
            return 0;
        }
        int n = Math.min(buffer.length, chunk.length);
        System.arraycopy(chunk, 0, buffer, 0, n);
        if (n < chunk.length) {
            mInput.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
        }
        return n;
    }

    public synchronized void purgeHwBuffers(boolean read, boolean write) throws IOException {
        if (read) {
            mInput.clear();
        }
    }

    public void close() throws IOException {
        check();
        mOpen = false;
    }

    private void check() throws IOException {
        if (!mOpen) {
            throw new IOException("port not open");
        }
    }
}

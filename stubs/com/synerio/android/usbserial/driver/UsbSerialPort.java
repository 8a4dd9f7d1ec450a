// Stand-in for the outside USB-serial driver library (not served from Maven Central): one serial
// port per USB device. What is written goes to the device model plugged in with plug(); what the
// model answers is read back.
package com.synerio.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UsbSerialPort {
    /** The device at the far end of a port: it takes what the host writes and may answer. */
    public interface Peer {
        byte[] onWrite(byte[] data);
    }

    private static final Map<String, UsbSerialPort> PORTS = new HashMap<>();

    private final ByteArrayOutputStream mInput = new ByteArrayOutputStream();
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
    public static void plug(String deviceName, Peer peer) {
        UsbSerialPort port = new UsbSerialPort();
        port.mPeer = peer;
        synchronized (UsbSerialPort.class) {
            PORTS.put(deviceName, port);
        }
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        mOpen = true;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        check();
    }

    public synchronized int write(byte[] data, int timeoutMillis) throws IOException {
        check();
        byte[] answer = mPeer == null ? null : mPeer.onWrite(data.clone());
        if (answer != null) {
            mInput.write(answer, 0, answer.length);
        }
        return data.length;
    }

    public synchronized int read(byte[] buffer, int timeoutMillis) throws IOException {
        check();
        byte[] pending = mInput.toByteArray();
        int n = Math.min(pending.length, buffer.length);
        System.arraycopy(pending, 0, buffer, 0, n);
        mInput.reset();
        mInput.write(pending, n, pending.length - n);
        return n;
    }

    public synchronized void purgeHwBuffers(boolean read, boolean write) throws IOException {
        if (read) {
            mInput.reset();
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

// Stand-in for the built-in receipt printer's connection library (a device, not on this
// machine): one 80 mm printer (576 dots, or as setBitmapWidth says) on a USB, serial, Bluetooth
// or SPI connection. It keeps every byte written to it and answers a status request with 0x30
// when ready, or with the roll-paper-end bits (0x3C) when it is out of paper.
package com.galvedex.printerlib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.Queue;

public class IminPrintUtils {
    public static final int STATUS_READY = 0x30;
    public static final int STATUS_PAPER_END = 0x3C;
    private static int sDotsPerLine = 576;

    public enum PrintConnectType {
        USB(0), SERIAL(1), BLUETOOTH(2), SPI(3);

        private final int value;

        PrintConnectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The serial port the printer hangs on. */
    public static class ComPort {
        private boolean open;

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
    }

    /** The printer seen over USB. */
    public static class UsbPrinter {
        public int write(byte[] data, int len) {
            return print(data, len);
        }
    }

    public static int connectType = PrintConnectType.USB.getValue();
    public static Context mContext;
    public static Queue<Object> printQueueList = new LinkedList<>();

    private static final ByteArrayOutputStream sPrinted = new ByteArrayOutputStream();
    private static final ComPort sComPort = new ComPort();
    private static final UsbPrinter sUsbPrinter = new UsbPrinter();
    private static boolean sPaperOut;
    private static IminPrintUtils sInstance;

    public static synchronized IminPrintUtils getInstance(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (sInstance == null) {
            sInstance = new IminPrintUtils();
        }
        return sInstance;
    }

    public static int getBitmapWidth() {
        return sDotsPerLine;
    }

    /** A printer whose line is this many dots wide. */
    public static void setBitmapWidth(int dots) {
        sDotsPerLine = dots;
    }

    public static UsbPrinter getUsbPrinter() {
        return sUsbPrinter;
    }

    public static ComPort getmComPort() {
        return sComPort;
    }

    /** No Bluetooth printer is paired. */
    public static Object getBluetoothPrintUtil() {
        return null;
    }

    /** Asks the printer for its status; the reply goes to the callback. */
    public void getPrintResult(Callback callback) {
        callback.callback(sPaperOut ? STATUS_PAPER_END : STATUS_READY);
    }

    static synchronized int print(byte[] data, int len) {
        if (sPaperOut) {
            return -1;
        }
        sPrinted.write(data, 0, len);
        return len;
    }

    public boolean isReady() {
        synchronized (IminPrintUtils.class) {
            return !sPaperOut;
        }
    }

    /** Loads or takes out the paper roll. */
    public static synchronized void setPaperOut(boolean paperOut) {
        sPaperOut = paperOut;
    }

    /** Everything the printer has taken, and clears it. */
    public static synchronized byte[] takePrinted() {
        byte[] printed = sPrinted.toByteArray();
        sPrinted.reset();
        return printed;
    }
}

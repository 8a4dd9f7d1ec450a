/*
 * Polls a USB endpoint on a background thread and delivers each chunk received on the Handler's
 * thread. Each pass tries a bulk read with a 100 ms timeout and, if that returns nothing, a class
 * GET_REPORT control request. Delivered data is trimmed to the byte count. stopRead ends the loop
 * after the current pass and onUSBEnd is posted, while any exception posts onUSBError instead.
 */
package hk.jalvoria;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Handler;
import android.util.Log;

public class USBReadThread extends Thread {
    /**
     * HID class request codes and report types; a report type sits in the high byte of wValue,
     * leaving report ID 0 in the low byte.
     */
    public static final int REQUEST_GET_REPORT = 0x01;
    public static final int REQUEST_SET_REPORT = 0x09;
    public static final int REPORT_TYPE_INPUT = 0x0100;
    public static final int REPORT_TYPE_OUTPUT = 0x0200;
    public static final int REPORT_TYPE_FEATURE = 0x0300;
    private static final String TAG = "USBReadThread";
    private IUSBReadThreadCallback callback;

    private UsbEndpoint endPointRead;

    private UsbDeviceConnection connection;
    private volatile boolean isStopped;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs this object,
     * which must have a Looper.
     */
    private final Handler uiHandler = new Handler();

    public USBReadThread(UsbDeviceConnection connection, UsbEndpoint endPointRead) {
        this.connection = connection;
        this.endPointRead = endPointRead;
    }

    public void setCallback(IUSBReadThreadCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        try {
            while (!isStopped) {
                // A new buffer on each pass, because the posted runnable copies from it later;
                // reusing one array would let the next read overwrite data not yet copied.
                byte[] buffer = new byte[endPointRead.getMaxPacketSize()];
                // The 100 ms timeout keeps the loop checking isStopped; the call returns a byte
                // count or a negative value.
                int status = this.connection.bulkTransfer(this.endPointRead, buffer, buffer.length, 100);
                if (status > 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Delivers only the bytes received; for example, a 64-byte max
                                // packet with status 8 gives an 8-byte array.
                                byte[] trimmedData = new byte[status];
                                System.arraycopy(buffer, 0, trimmedData, 0, status);
                                callback.onUSBDataReceive(trimmedData);
                            }
                        }
                    });
                } else {
                    // When bulk returns nothing, falls back to a class GET_REPORT request for an
                    // input report, reusing the same buffer.
                    int transfer = this.connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_CLASS, REQUEST_GET_REPORT, REPORT_TYPE_INPUT, 0, buffer, buffer.length, 100);
                    if (transfer > 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    byte[] trimmedData = new byte[transfer];
                                    System.arraycopy(buffer, 0, trimmedData, 0, transfer);
                                    callback.onUSBDataReceive(trimmedData);
                                }
                            }
                        });
                    }
                }

            }
            // Reached only after stopRead, since the loop has no other exit.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onUSBEnd();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception ends polling for good; the error is logged and posted to the callback.
            Log.e(TAG, "Error in receive thread", e);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onUSBError(e);
                    }
                }
            });
        }
    }

    /**
     * Takes effect at the next loop check, up to about 200 ms later when both the bulk and control
     * transfers time out.
     */
    public void stopRead() {
        isStopped = true;
    }
}

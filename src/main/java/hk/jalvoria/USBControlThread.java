/*
 * Runs one USB control transfer on its own thread and passes the buffer and the transfer result to
 * the callback. The first constructor allocates a zeroed buffer of size bytes, and the second uses
 * the caller's array, so the transfer reads or fills it in place. Set the callback before start,
 * because run calls it directly and any exception is only logged.
 */
package hk.jalvoria;

import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.util.Log;

public class USBControlThread extends Thread {

    private static final String TAG = "USBControlThread";
    private IUSBControlThreadCallback callback;

    private byte[] buffer;
    private UsbDeviceConnection connection;
    private volatile boolean isStopped;
    private final Handler uiHandler = new Handler();
    private int requestType;
    private int request;
    private int requestValue;
    private int requestIndex;
    private int size;
    private int timeout;


    /**
     * The buffer length equals size, so the transfer never goes past the array.
     */
    public USBControlThread(UsbDeviceConnection connection, int requestType, int request, int requestValue, int requestIndex, int size, int timeout) {
        this.connection = connection;
        this.requestType = requestType;
        this.request = request;
        this.requestValue = requestValue;
        this.requestIndex = requestIndex;
        this.size = size;
        this.timeout = timeout;
        buffer = new byte[size];
    }

    /**
     * The caller must supply an array of at least size bytes.
     */
    public USBControlThread(UsbDeviceConnection connection, int requestType, int request, int requestValue, int requestIndex, byte[] buffer, int size, int timeout) {
        this.connection = connection;
        this.requestType = requestType;
        this.request = request;
        this.requestValue = requestValue;
        this.requestIndex = requestIndex;
        this.size = size;
        this.timeout = timeout;
        this.buffer = buffer;
    }

    public void setCallback(IUSBControlThreadCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        try {
            // Gives the number of bytes transferred, or a negative value on failure; the callback
            // gets the buffer in either case, so check result first.
            int result = this.connection.controlTransfer(this.requestType,  this.request,  this.requestValue,  this.requestIndex,  this.buffer,  this.size,  this.timeout);
            callback.onControlTransfer(this.buffer, result);
        } catch (Exception e) {
            Log.e(TAG, "Error in receive thread", e);
        }
    }

    public void stopRead() {
        isStopped = true;
    }
}

package hk.jalvoria;

/**
 * Callbacks of USBReadThread, on the reading thread.
 */
public interface IUSBReadThreadCallback {
    void onUSBDataReceive(byte[] data);

    void onUSBEnd();

    void onUSBError(Exception e);
}

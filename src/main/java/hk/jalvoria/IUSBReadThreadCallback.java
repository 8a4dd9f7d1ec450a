package hk.jalvoria;

/**
 * Callbacks of USBReadThread, on the thread that built it.
 */
public interface IUSBReadThreadCallback {
    void onUSBDataReceive(byte[] data);

    void onUSBEnd();

    void onUSBError(Exception e);
}

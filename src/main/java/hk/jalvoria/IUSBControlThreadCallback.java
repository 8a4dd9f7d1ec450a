package hk.jalvoria;

/**
 * Callback of USBControlThread: the transfer buffer and the transfer's result.
 */
public interface IUSBControlThreadCallback {
    void onControlTransfer(byte[] buffer, int result);
}

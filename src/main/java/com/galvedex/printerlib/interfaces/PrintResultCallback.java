package com.galvedex.printerlib.interfaces;

/**
 * Result of one print transaction: 0x30 printed, -1 failed.
 */
public interface PrintResultCallback {
    /**
     * Compare the result with 0x30 for success, not with 0. Failure is -1.
     */
    void printResult(int result);
}

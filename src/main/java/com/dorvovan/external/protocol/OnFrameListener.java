package com.dorvovan.external.protocol;

/**
 * Result of one exchange with an external device: the code and the reply data.
 */
public interface OnFrameListener {
    /**
     * The external package's OnFrameListener extends this interface without adding methods, so
     * both share this callback.
     */
    void onCommResult(int result, byte[] data);
}

package io.github.tellalix.fancycamera;

/**
 * Result of analysing one camera frame.
 */
public interface ImageAnalysisCallback {
    void onSuccess(Object result);

    void onError(String message, Exception exception);
}

package com.dorvovan.external;

/**
 * Result of one exchange with an external device, as the external comm classes report it.
 */
public interface OnFrameListener extends com.dorvovan.external.protocol.OnFrameListener {
}

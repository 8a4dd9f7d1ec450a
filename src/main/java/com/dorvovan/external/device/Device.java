/*
 * Lifecycle contract for a device: open over a link, check state, close.
 */
package com.dorvovan.external.device;

import com.dorvovan.external.comm.CommInterface;

public interface Device {

    /**
     * Zero means success; both implementations return -2 for a null link.
     */
    int open(CommInterface commInterface);

    void close();

    boolean isDeviceClosed();
}

package com.galvedex.printerlib;

/**
 * The printer's status reply.
 */
public interface Callback {
    /**
     * A single int carries the whole status reply.
     */
    void callback(int status);
}

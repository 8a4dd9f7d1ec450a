package com.galvedex.print.serial;

/**
 * Whether the serial printer port is ready to take commands.
 */
public class SerialStatus {
    /**
     * Volatile so that a change made on one thread is seen by readers on other threads.
     */
    public static volatile boolean ready;
}

/*
 * Mutable holder for one ZeroOneProtocol frame, filled by parse and read by form.
 */
package com.dorvovan.external.protocol;

public class FrameData {
    public byte header;
    public byte frameId;
    public byte cmd1;
    public byte cmd2;
    public byte[] data;
    public byte end;
    public byte checkSum;
}

/*
 * Public-field holder for the parts of one MPos frame, with no behaviour of its own.
 */
package com.dorvovan.external.protocol;

public class MPosFrameData {
    public byte stx;
    public short version;
    public byte transMode;
    public byte packageMode;
    public byte orderNo;
    public byte cmdClass;
    public byte cmd;
    public short crc;
    public byte[] data;
    public byte etx;
}

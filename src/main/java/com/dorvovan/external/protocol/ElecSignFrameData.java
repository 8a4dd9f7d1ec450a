/*
 * Mutable holder for one signature frame's fields, filled and read by ElecSignProtocol.
 */
package com.dorvovan.external.protocol;

public class ElecSignFrameData {
    public byte stx;
    public short length ; // LEN
    public byte commandId;
    public byte[] data;
    public byte etx; // ETX
    public byte lrc; // LRC
}

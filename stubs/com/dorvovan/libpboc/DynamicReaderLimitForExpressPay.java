// Stand-in for a struct of the terminal's EMV kernel library (libpboc, not on this machine):
// public fields, arrays pre-allocated at the sizes the kernel takes.
package com.dorvovan.libpboc;

public class DynamicReaderLimitForExpressPay {
    public byte enable;
    public byte supportRCTLCheck;
    public byte supportCVMLimitCheck;
    public byte supportFloorLimitCheck;
    public byte[] appProgID = new byte[16];
    public byte transLimitlen;
    public byte[] transLimit = new byte[6];
    public byte CVMLimitlen;
    public byte[] CVMLimit = new byte[6];
    public byte FloorLimitlen;
    public byte[] FloorLimit = new byte[6];
}

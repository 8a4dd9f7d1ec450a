// Stand-in for a struct of the terminal's EMV kernel library (libpboc, not on this machine):
// public fields, arrays pre-allocated at the sizes the kernel takes.
package com.dorvovan.libpboc;

public class InnerRupayServiceCommParam {
    public byte[] serviceId = new byte[2];
    public byte[] serviceQualifier = new byte[5];
    public byte serviceDataLen;
    public byte[] serviceData = new byte[128];
    public byte[] PRMissKey = new byte[16];
}

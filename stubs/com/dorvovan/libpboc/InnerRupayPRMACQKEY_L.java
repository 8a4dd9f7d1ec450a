// Stand-in for a struct of the terminal's EMV kernel library (libpboc, not on this machine):
// public fields, arrays pre-allocated at the sizes the kernel takes.
package com.dorvovan.libpboc;

public class InnerRupayPRMACQKEY_L {
    public byte[] PRMacqKey = new byte[16];
    public byte[] PRMacqKCVPermanent = new byte[3];
    public byte[] PRMacqKCVTemporary = new byte[3];
}

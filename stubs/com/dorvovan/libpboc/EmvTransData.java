// Stand-in for a struct of the terminal's EMV kernel library (libpboc, not on this machine):
// public fields, arrays pre-allocated at the sizes the kernel takes.
package com.dorvovan.libpboc;

public class EmvTransData {
    public byte procType;
    public byte[] traceNo = new byte[4];
    public byte[] transAmt = new byte[12];
    public byte[] cashbackAmt = new byte[12];
    public byte[] transDate = new byte[3];
    public byte[] transTime = new byte[3];
    public byte[] merName = new byte[40];
    public byte[] merId = new byte[15];
    public byte[] termId = new byte[8];
    public byte b9C;
    public byte isSupportEC;
    public byte channelType;
    public byte isForceOnline;
    public byte isDefaultEC;
    public byte supportQpassTypes;
    public byte[] countryCode = new byte[3];
    public byte[] currencyCode = new byte[3];
    public byte isQpbocForceOnline;
    public byte isSupportCDCVM;
    public byte isSupportQpassFreePwd;
    public byte isQpbocForGlobal;
    public byte isSupportMasterContactQPS;
    public byte[] masterContactNoCvmLimit = new byte[12];
    public byte isSupportVisaContactQPS;
    public byte[] visaContactNoCvmLimit = new byte[12];
    public byte isPaywaveCashPassProcessRestrict;
    public byte isPaywaveCashBackPassProcessRestrict;
    public byte isExpressPaySeePhoneTapCardAgain;
    public byte isContactlessSupportSelectApp;
    public byte isTransitFlag;
}

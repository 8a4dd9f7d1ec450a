// Stand-in for the terminal's second EMV level-2 kernel (libpboc, native, not on this machine):
// only the member the SDK calls; it keeps the offline PIN cipher it is given.
package com.dorvovan.libpboc;

public class EmvL2 {
    private static EmvL2 sInstance;

    private byte[] mRandom;
    private byte[] mCipher;

    public static synchronized EmvL2 getInstance() {
        if (sInstance == null) {
            sInstance = new EmvL2();
        }
        return sInstance;
    }

    public synchronized void setEmvOfflineCipher(byte[] random, byte[] cipher) {
        mRandom = random;
        mCipher = cipher;
    }
}

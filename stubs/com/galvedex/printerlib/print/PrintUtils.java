// Stand-in for the built-in printer's SPI print library (a device, not on this machine): it
// hands bytes to the same printer IminPrintUtils models.
package com.galvedex.printerlib.print;

import com.galvedex.printerlib.IminPrintUtils;

public class PrintUtils {
    private static final PrintUtils INSTANCE = new PrintUtils();

    public static PrintUtils getInstance() {
        return INSTANCE;
    }

    public void printSPISelfBytePrint(byte[] data) {
        IminPrintUtils.getUsbPrinter().write(data, data.length);
    }

    /** 0: ready, 1: out of paper. */
    public static int getPrintStatus() {
        return IminPrintUtils.getInstance(null).isReady() ? 0 : 1;
    }
}

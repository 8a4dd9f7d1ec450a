package com.galvedex.print;

import com.galvedex.print.barcode.EscPosCommands;
import com.galvedex.print.model.TransCommand;
import com.galvedex.print.trans.TransManager;
import com.galvedex.printerlib.IminPrintUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The caller's part: build a QR command and print it through the transaction manager.
 */
@RunWith(RobolectricTestRunner.class)
public class GalvedexPrintExample {

    @Test
    public void run() {
        // This is called only for its effect before anything is printed. The returned instance is
        // not used.
        IminPrintUtils.getInstance(RuntimeEnvironment.getApplication());
        TransCommand qr = new TransCommand();
        qr.setData(EscPosCommands.textCommand("https://example.invalid/receipt/42", 1, 8));
        TransManager manager = TransManager.getInstance();
        // The command goes into the shared queue before handleTrans is called.
        manager.transQueue.add(qr);
        // The callback receives an int result code, which is printed in hex.
        manager.handleTrans(result -> System.out.println("print result 0x" + Integer.toHexString(result)), true);

        StringBuilder hex = new StringBuilder();
        // Each byte the printer received is shown as two upper-case hex digits followed by a
        // space.
        for (byte b : IminPrintUtils.takePrinted()) {
            hex.append(String.format("%02X ", b));
        }
        System.out.println("printer got: " + hex);
    }
}

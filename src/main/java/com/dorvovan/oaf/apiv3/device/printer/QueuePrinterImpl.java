/*
 * Adapts the device Printer, fetched from APIProxy, to QueuePrinter. Every call except startPrint
 * is passed straight through and its return value handed back unchanged. startPrint turns the
 * Printer's callback-based print into a blocking call: it waits on a latch until OnPrintListener
 * reports a result and then returns that code.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.dorvovan.oaf.apiv3.APIProxy;

import java.util.concurrent.CountDownLatch;

public class QueuePrinterImpl implements QueuePrinter {
    /**
     * The Printer comes from the device engine. It is fetched once per instance in the
     * constructor, and every later call in this class goes to that object.
     */
    Printer printer;
    /**
     * Each instance has its own latch, so prints on two instances do not release each other.
     */
    private CountDownLatch countDownLatch;
    /**
     * The listener thread writes this result, and it is read after the latch opens. CountDownLatch
     * guarantees that a write made before countDown is visible to the thread returning from await.
     */
    private int retCode;

    public QueuePrinterImpl(Context context) {
        printer = APIProxy.getDeviceEngine(context).getPrinter();
    }


    @Override
    public int initPrinter() {
        return printer.initPrinter();
    }

    @Override
    public void setLetterSpacing(int letterSpacing) {
        printer.setLetterSpacing(letterSpacing);
    }

    @Override
    public void setGray(GrayLevelEnum grayLevel) {
        printer.setGray(grayLevel);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        printer.setTypeface(typeface);
    }

    @Override
    public int startPrint(boolean isNeedGray) {
        // A new latch is created for each call, because a CountDownLatch cannot be reset once it
        // has reached zero.
        countDownLatch = new CountDownLatch(1);
        printer.startPrint(isNeedGray, new OnPrintListener() {
            @Override
            public void onPrintResult(int retCode) {
                QueuePrinterImpl.this.retCode = retCode;
                countDownLatch.countDown();
            }
        });
        try {
            // There is no timeout, so the calling thread blocks until the listener fires, for as
            // long as the print takes.
            countDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait: the flag is kept and no result is known.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return -1;
        }
        // This is the code the listener stored for this print.
        return retCode;
    }

    @Override
    public int getStatus() {
        return printer.getStatus();
    }

    @Override
    public int appendPrnStr(String printContent, int fontSize, AlignEnum align, boolean isBold) {
        return printer.appendPrnStr(printContent, fontSize, align, isBold);
    }

    @Override
    public int appendPrnStr(String printContent, int fontSize, AlignEnum align, LineOptionEntity lineOption) {
        return printer.appendPrnStr(printContent, fontSize, align, lineOption);
    }

    @Override
    public int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align) {
        return printer.appendPrnStr(text, fontEntity, align);
    }

    @Override
    public int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align, LineOptionEntity lineOption) {
        return printer.appendPrnStr(text, fontEntity, align, lineOption);
    }

    @Override
    public int appendPrnStr(String letter, String fontName, int fontSize, boolean isBold) {
        return printer.appendPrnStr(letter, fontName, fontSize, isBold);
    }

    @Override
    public int appendPrnStr(String letter, String fontName, int fontSize, LineOptionEntity lineOption) {
        return printer.appendPrnStr(letter, fontName, fontSize, lineOption);
    }

    @Override
    public int appendPrnStr(String text, String typeface, FontEntity fontEntity) {
        return printer.appendPrnStr(text, typeface, fontEntity);
    }

    @Override
    public int appendPrnStr(String text, String typeface, FontEntity fontEntity, LineOptionEntity lineOption) {
        return printer.appendPrnStr(text, typeface, fontEntity, lineOption);
    }

    @Override
    public int appendImage(Bitmap bitmap, AlignEnum align) {
        return printer.appendImage(bitmap, align);
    }


    @Override
    public int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align) {

        return printer.appendBarcode(data, fontSize, widthScale, heightScale, format, align);
    }

    @Override
    public int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align, boolean isBottomCode) {

        return printer.appendBarcode(data, fontSize, widthScale, heightScale, format, align, isBottomCode);
    }

    @Override
    public int appendQRcode(String data, int imageSize, int marginLeft, int marginRight, AlignEnum align) {
        return printer.appendQRcode(data, imageSize, marginLeft, marginRight, align);
    }

    @Override
    public int appendQRcode(String data, int imageSize, AlignEnum align) {
        return printer.appendQRcode(data, imageSize, align);
    }

    @Override
    public void feedPaper(int paperLen) {
        printer.feedPaper(paperLen);
    }

    @Override
    public void cutPaper() {
        printer.cutPaper();
    }
}

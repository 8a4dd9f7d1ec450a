/*
 * Declares a print flow: setup calls for initialisation, gray level, letter spacing and typeface,
 * then append calls that add text, images, barcodes and QR codes and return an int status.
 * startPrint then reports its result through OnPrintListener.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * 打印机：append 方法加入内容，startPrint 打印并通过监听返回结果
 */
public interface Printer {
    int initPrinter();

    void setLetterSpacing(int letterSpacing);

    void setGray(GrayLevelEnum grayLevel);

    void setTypeface(Typeface typeface);

    int startPrint(boolean needGray, OnPrintListener listener);

    int getStatus();

    /**
     * The text overloads differ in how the font is given (a size, a FontEntity, or a font name or
     * typeface string) and in whether style comes as a bold flag or a LineOptionEntity.
     */
    int appendPrnStr(String text, int fontSize, AlignEnum align, boolean isBold);

    int appendPrnStr(String text, int fontSize, AlignEnum align, LineOptionEntity lineOption);

    int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align);

    int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align, LineOptionEntity lineOption);

    int appendPrnStr(String text, String fontName, int fontSize, boolean isBold);

    int appendPrnStr(String text, String fontName, int fontSize, LineOptionEntity lineOption);

    int appendPrnStr(String text, String typeface, FontEntity fontEntity);

    int appendPrnStr(String text, String typeface, FontEntity fontEntity, LineOptionEntity lineOption);

    int appendImage(Bitmap bitmap, AlignEnum align);

    int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align);

    /**
     * Same as the barcode call above with an extra isBottomCode flag.
     */
    int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align, boolean isBottomCode);

    int appendQRcode(String data, int imageSize, int marginLeft, int marginRight, AlignEnum align);

    int appendQRcode(String data, int imageSize, AlignEnum align);

    void feedPaper(int paperLen);

    void cutPaper();
}

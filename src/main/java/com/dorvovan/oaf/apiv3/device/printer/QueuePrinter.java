/*
 * Declares a printer that collects lines of text, images, QR codes and barcodes through the append
 * methods and prints them with startPrint. The append methods and startPrint return int codes.
 * Letter spacing, gray level and typeface are set by separate calls.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public interface QueuePrinter {

    void setLetterSpacing(int letterSpacing);

    int initPrinter();

    void setGray(GrayLevelEnum grayLevel);

    void setTypeface(Typeface typeface);

    /**
     * 打印
     *
     * @param needGray 是否需要灰度
     */
    int startPrint(boolean needGray);

    int getStatus();

    /**
     * The appendPrnStr overloads differ in how the font is given: a size with a bold flag, a
     * FontEntity, or a font name with a size or mode. The forms that take a LineOptionEntity add
     * options for that line.
     */
    int appendPrnStr(String printContent, int fontSize, AlignEnum align, boolean isBold);

    int appendPrnStr(String printContent, int fontSize, AlignEnum align, LineOptionEntity lineOption);

    /**
     * 添加字符串
     */
    int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align);

    int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align, LineOptionEntity lineOption);

    int appendPrnStr(String letter, String fontName, int mode, boolean isBold);

    int appendPrnStr(String letter, String fontName, int fontSize, LineOptionEntity lineOption);

    /**
     * 添加字符串
     */
    int appendPrnStr(String text, String typeface, FontEntity fontEntity);

    int appendPrnStr(String text, String typeface, FontEntity fontEntity, LineOptionEntity lineOption);

    /**
     * 添加图片
     */
    int appendImage(Bitmap bitmap, AlignEnum align);

    /**
     * 添加二维码
     */
    int appendQRcode(String data, int imageSize, int marginLeft, int marginRight, AlignEnum align);

    /**
     * 添加二维码
     */
    int appendQRcode(String data, int imageSize, AlignEnum align);

    /***
     * add barcode
     */
    int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align);

    /***
     * add barcode
     */
    int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align, boolean isBottomCode);

    /**
     * 走纸
     */
    void feedPaper(int paperLen);

    /**
     * 切纸
     */
    void cutPaper();

}

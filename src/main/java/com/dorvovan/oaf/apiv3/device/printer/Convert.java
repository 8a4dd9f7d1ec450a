package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Converts one PrinterData entry into pixels on a bitmap whose printable width is
 * PRINTER_MAX_DOTMATRIX dots. Width and height results are in dots.
 */
interface Convert {

    /**
     * Full line width in dots. Right and centre alignment in every implementation are computed
     * against this value.
     */
    int PRINTER_MAX_DOTMATRIX = 384;

    /**
     * 获取指定字符串打印时的宽度
     *
     * @param paint 画笔对象
     * @param printerData 打印内容
     * @param text 指定的字符串
     * @return 字符串的打印宽度
     */
    int getTextWidth(Paint paint, PrinterData printerData, String text);

    /**
     * 获取打印字串的高度
     *
     * @param paint 画笔对象
     * @param printData 打印内容
     * @return 字符串的打印高度
     */
    int getTextHeight(Paint paint, PrinterData printData);

    /**
     * 获取当前字符在当前画笔对象下的宽度
     *
     * @param paint 画笔对象
     * @param printerData 打印内容
     * @param c 字符的asCii值
     * @return 字符宽度
     */
    int getFontWidth(Paint paint, PrinterData printerData, char c);

    /**
     * Draws one entry with its top at row y. Bitmap entries and text entries are handled
     * differently by each implementation.
     */
    void drawToBitmap(Bitmap bitmap, Canvas canvas, Paint paint, int y, PrinterData printerData);
}

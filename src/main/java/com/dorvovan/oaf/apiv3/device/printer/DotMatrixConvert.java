/*
 * Renders a PrinterData entry with native dot-matrix text drawing, taking glyph sizes from the
 * entry's FontEntity. Chars below 128 use the ASCII font and all others the main font, each
 * doubled per zoom axis. drawToBitmap measures with these sizes, places text on the 384-dot line,
 * picks one of three native draw calls from the font and bold flag, and adds Canvas underlines;
 * the right text repeats the same choice right-aligned.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface2.Ddi_BT;

class DotMatrixConvert implements Convert {

    private Ddi_BT ddiDotMatrix = new Ddi_BT();

    /**
     * These helpers need getDotMatrixFont() to be non-null, which is the condition under which
     * ConvertFactory selects this converter.
     */
    private int getAscFontWidth(PrinterData printerData) {
        return printerData.getDotMatrixFont().getAscFont().getWidth() * (printerData.isZoomX() ? 2 : 1);
    }

    private int getChFontWidth(PrinterData printerData) {
        return printerData.getDotMatrixFont().getFont().getWidth() * (printerData.isZoomX() ? 2 : 1);
    }

    private int getAscFontHeight(PrinterData printerData) {
        return printerData.getDotMatrixFont().getAscFont().getHeight() * (printerData.isZoomY() ? 2 : 1);
    }

    private int getChFontHeight(PrinterData printerData) {
        return printerData.getDotMatrixFont().getFont().getHeight() * (printerData.isZoomY() ? 2 : 1);
    }

    @Override
    public int getTextWidth(Paint paint, PrinterData printerData, String text) {
        char[] charArray = text.toCharArray();
        int width = 0;
        for (char aCharArray : charArray) {
            // Width is the sum of per-char widths. With a 12-dot ASCII font, a 24-dot main font
            // and zoomX set, "A中" measures 24 + 48 = 72.
            width += getFontWidth(paint, printerData, aCharArray);
        }
        return width;
    }

    @Override
    public int getTextHeight(Paint paint, PrinterData printerData) {
        // The line height is the taller of the two fonts, so mixed ASCII and other text fits in
        // one band.
        return Math.max(getAscFontHeight(printerData), getChFontHeight(printerData));
    }

    @Override
    public int getFontWidth(Paint paint, PrinterData printerData, char c) {
        if (c < 128) {
            return getAscFontWidth(printerData);
        }
        return getChFontWidth(printerData);
    }

    @Override
    public void drawToBitmap(Bitmap bitmap, Canvas canvas, Paint paint, int y, PrinterData printerData) {
        int x = 0;

        LogUtils.error("sdk_DotMatrixConvert drawToBitmap");

        // type 1 is a bitmap entry
        if (printerData.getType() == 1) {
            // Bitmaps align as in the other converters: 0 at the left margin, 1 right and 2
            // centred on 384 dots. The offset is clamped at 0, so a bitmap wider than the line
            // starts at the left edge.
            switch (printerData.getAlignType()) {
                case 0:
                    x = printerData.getMarginLeft();
                    break;
                case 1:
                    x = Math.max(0, PRINTER_MAX_DOTMATRIX - printerData.getBitmap().getWidth());
                    break;
                case 2:
                    x = Math.max(0, PRINTER_MAX_DOTMATRIX - printerData.getBitmap().getWidth()) / 2;
                    break;
            }
            canvas.drawBitmap(printerData.getBitmap(), x, y, null);
        } else {
            DotMatrixFontEnum asciFont = printerData.getDotMatrixFont().getAscFont();
            DotMatrixFontEnum font = printerData.getDotMatrixFont().getFont();
            int zoomX = printerData.isZoomX() ? 2 : 1;
            int zoomY = printerData.isZoomY() ? 2 : 1;

            int boldFont = printerData.getIsBoldFont() ? 1 : 0;

            String text = printerData.getText();
            int textWidth = getTextWidth(paint, printerData, text);
            int textHeight = getTextHeight(paint, printerData);

            // Text offsets are clamped at 0, so text wider than 384 dots starts at the left edge
            // even when right-aligned or centred. For a 120-dot text, right alignment gives x 264
            // and centring gives 132.
            switch (printerData.getAlignType()) {
                case 0:
                    x = printerData.getMarginLeft();
                    break;
                case 1:
                    x = Math.max(0, PRINTER_MAX_DOTMATRIX - textWidth);
                    break;
                case 2:
                    x = Math.max(0, PRINTER_MAX_DOTMATRIX - textWidth) / 2;
                    break;
                default:
                    break;
            }

            // Fonts declared after CH_SONG_20X20 in the enum go through drawdottextblod_TW, which
            // takes the bold flag directly. For the other fonts, the bold call is used only when
            // bold is set.
            if (font.ordinal() > DotMatrixFontEnum.CH_SONG_20X20.ordinal()) {
                ddiDotMatrix.drawdottextblod_TW(bitmap, ByteUtils.string2ASCIIByteArray(text), font.getHeight(),
                        asciFont.ordinal(), x, y, zoomX, zoomY, boldFont);
            } else {
                if (printerData.getIsBoldFont()) {
                    try {
                        ddiDotMatrix.drawdottextblod(bitmap, ByteUtils.string2ASCIIByteArray(text), font.getHeight(),
                                asciFont.ordinal(), x, y, zoomX, zoomY, boldFont);
                    } catch (UnsatisfiedLinkError | NoSuchMethodError e) {
                        ddiDotMatrix.drawdottext(bitmap, ByteUtils.string2ASCIIByteArray(text), font.getHeight(),
                                asciFont.ordinal(), x, y, zoomX, zoomY);
                    }
                } else {
                    ddiDotMatrix.drawdottext(bitmap, ByteUtils.string2ASCIIByteArray(text), font.getHeight(),
                            asciFont.ordinal(), x, y, zoomX, zoomY);
                }
            }
            // The underline is drawn at y plus the line height and spans the measured text width.
            if (printerData.isUnderline()) {
                canvas.drawLine(x, y + textHeight, x + textWidth, y + textHeight, paint);
            }

            String rightText = printerData.getRightText();
            if (!TextUtils.isEmpty(rightText)) {
                // Right text is remeasured and right-aligned to the line end, then drawn with the
                // same font, zoom and bold choices as the main text. Its native return codes are
                // only logged.
                textWidth = getTextWidth(paint, printerData, rightText);
                x = Math.max(0, PRINTER_MAX_DOTMATRIX - textWidth);
                if (font.ordinal() > DotMatrixFontEnum.CH_SONG_20X20.ordinal()) {
                    ddiDotMatrix.drawdottextblod_TW(bitmap, ByteUtils.string2ASCIIByteArray(rightText), font.getHeight(),
                            asciFont.ordinal(), x, y, zoomX, zoomY, boldFont);
                } else {
                    if (printerData.getIsBoldFont()) {
                        try {
                            int ret = ddiDotMatrix.drawdottextblod(bitmap, ByteUtils.string2ASCIIByteArray(rightText), font.getHeight(),
                                    asciFont.ordinal(), x, y, zoomX, zoomY, boldFont);
                            LogUtils.debug("drawdottextblod ret:{}", ret);
                        } catch (UnsatisfiedLinkError | NoSuchMethodError e) {
                            ddiDotMatrix.drawdottext(bitmap, ByteUtils.string2ASCIIByteArray(rightText), font.getHeight(),
                                    asciFont.ordinal(), x, y, zoomX, zoomY);
                        }
                    } else {
                        int ret = ddiDotMatrix.drawdottext(bitmap, ByteUtils.string2ASCIIByteArray(rightText), font.getHeight(),
                                asciFont.ordinal(), x, y, zoomX, zoomY);
                        LogUtils.debug("drawdottext ret:{}", ret);
                    }
                }
                if (printerData.isUnderline()) {
                    canvas.drawLine(x, y + textHeight, x + textWidth, y + textHeight, paint);
                }
            }
        }
    }
}

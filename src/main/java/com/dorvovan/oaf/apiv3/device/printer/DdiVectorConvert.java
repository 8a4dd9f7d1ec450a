/*
 * Renders one PrinterData entry through native vector text drawing. Widths and heights come from
 * font-size arithmetic rather than Paint metrics, and getTextWidth sums getFontWidth per char so
 * that measurement and placement agree. drawToBitmap places the text by alignment on a 384-dot
 * line and passes its UTF-8 bytes to Ddi_BT; the Canvas is used only for bitmaps and underlines.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface2.Ddi_BT;

import java.io.UnsupportedEncodingException;

class DdiVectorConvert implements Convert {

    private Ddi_BT ddiVector = new Ddi_BT();

    @Override
    public int getTextWidth(Paint paint, PrinterData printerData, String text) {
        char[] charArray = text.toCharArray();
        int width = 0;
        for (char aCharArray : charArray) {
            width += getFontWidth(paint,printerData, aCharArray);
        }
        return width;
    }

    @Override
    public int getTextHeight(Paint paint, PrinterData printerData) {
        // Height is the font size, doubled when zoomed vertically. The Paint is ignored here and
        // in both width methods.
        return printerData.getFontSize() * (printerData.isZoomY() ? 2 : 1);
    }

    @Override
    public int getFontWidth(Paint paint, PrinterData printerData, char c) {
        int fontSize = printerData.getFontSize() * (printerData.isZoomX() ? 2 : 1);
        // The byte round trip preserves only chars 0–127 and 0xFF80–0xFFFF, and these count as
        // half width. With size 24 and zoomX set, 'A' is 24 dots wide and any other char is 48.
        if ((char) (byte) c == c) {
            return fontSize / 2;
        }
        return fontSize;
    }

    @Override
    public void drawToBitmap(Bitmap bitmap, Canvas canvas, Paint paint, int y, PrinterData printerData) {
        int x = 0;
        LogUtils.error("sdk_DdiVectorConvert drawToBitmap");

        // type 1 is a bitmap entry
        if (printerData.getType() == 1) {
            // Alignment 0 uses the left margin, 1 right-aligns and 2 centres on the 384-dot line,
            // with the offset clamped at 0. A 200-dot bitmap lands at x 184 or x 92, and any other
            // alignment value leaves x at 0.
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
            int zoomX = printerData.isZoomX() ? 2 : 1;
            int zoomY = printerData.isZoomY() ? 2 : 1;

            int boldFont = printerData.getIsBoldFont() ? 1 : 0;

            String text = printerData.getText();
            int textWidth = getTextWidth(paint,printerData,text);
            int textHeight = getTextHeight(paint,printerData);

            switch (printerData.getAlignType()) {
                case 0:
                    x = printerData.getMarginLeft();
                    break;
                case 1:
                    x = PRINTER_MAX_DOTMATRIX - textWidth;
                    break;
                case 2:
                    x = (PRINTER_MAX_DOTMATRIX - textWidth) / 2;
                    break;
                default:
                    break;
            }
            try {
                // The native call receives y plus the text height, the same line the underline
                // below is drawn on. An encoding failure is only printed as a stack trace.
                ddiVector.drawIntoBitmapDouble(bitmap, text.getBytes("utf-8"),printerData.getFontSize(),x, y + textHeight, zoomX, zoomY, boldFont);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (printerData.isUnderline()) {
                canvas.drawLine(x, y + textHeight, x + textWidth, y + textHeight, paint);
            }

            String rightText = printerData.getRightText();
            // Right text is always right-aligned to the line end, regardless of the entry's
            // alignment. It keeps the same size, zoom and bold settings as the main text.
            if (!TextUtils.isEmpty(rightText)) {
                textWidth = getTextWidth(paint,printerData,rightText);
                x = PRINTER_MAX_DOTMATRIX - textWidth;
                try {
                    ddiVector.drawIntoBitmapDouble(bitmap, rightText.getBytes("utf-8"),printerData.getFontSize(), x, y + textHeight, zoomX, zoomY, boldFont);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (printerData.isUnderline()) {
                    canvas.drawLine(x, y + textHeight, x + textWidth, y + textHeight, paint);
                }
            }
        }
    }
}

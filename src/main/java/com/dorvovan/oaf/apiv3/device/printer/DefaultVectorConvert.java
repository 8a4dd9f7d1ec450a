/*
 * Renders a PrinterData entry with Android's Paint and Canvas text drawing, used when neither
 * native path applies. Each public method first reapplies setPaintParam because the shared Paint
 * may still carry another entry's size, scale or alignment. drawToBitmap centres the text
 * vertically in its measured height, anchors it by alignment, then restores left alignment.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;

class DefaultVectorConvert implements Convert{

    /**
     * 设置画笔属性
     *
     * @param paint 画笔
     */
    private void setPaintParam(Paint paint, PrinterData printerData) {
        // The scale is reset first so an earlier horizontal stretch never carries over. Vertical
        // zoom alone doubles the size and halves the horizontal scale, keeping glyph widths at the
        // unzoomed value. Horizontal zoom alone keeps the size and doubles the scale.
        paint.setTextScaleX(1);

        if (printerData.isZoomX() && printerData.isZoomY()) {
            paint.setTextSize(printerData.getFontSize() * 2);
        } else if (printerData.isZoomY()) {
            paint.setTextSize(printerData.getFontSize() * 2);
            paint.setTextScaleX((float) 0.5);
        } else if (printerData.isZoomX()) {
            paint.setTextSize(printerData.getFontSize());
            paint.setTextScaleX(2);
        } else {
            paint.setTextSize(printerData.getFontSize());
        }

        paint.setFakeBoldText(printerData.getIsBoldFont());
        paint.setUnderlineText(printerData.isUnderline());
    }

    @Override
    public int getTextWidth(Paint paint, PrinterData printerData, String text) {
        setPaintParam(paint,printerData);
        int textLength = text.length();
        int width = 0;
        float[] widths = new float[textLength];
        paint.getTextWidths(text, widths);
        for (int i = 0; i < textLength; i++) {
            // Each glyph width is rounded up before summing, so two glyphs of 5.2 give 12, not 11.
            width += (int) Math.ceil(widths[i]);
        }
        return width;
    }

    @Override
    public int getTextHeight(Paint paint, PrinterData printerData) {
        setPaintParam(paint,printerData);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Height spans ascent to descent, rounded up. With ascent -22.3 and descent 5.9 the result
        // is 29.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    public int getFontWidth(Paint paint, PrinterData printerData, char c) {
        setPaintParam(paint,printerData);
        return (int) paint.measureText(new char[]{c}, 0, 1);
    }

    @Override
    public void drawToBitmap(Bitmap bitmap, Canvas canvas, Paint paint, int y, PrinterData printerData){
        int x = 0;
        LogUtils.error("sdk_DefaultVectorConvert drawToBitmap");

        setPaintParam(paint,printerData);

        // type 1 is a bitmap entry
        if (printerData.getType() == 1) {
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
            String text = printerData.getText();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            getTextWidth(paint, printerData, text);
            int textHeight = getTextHeight(paint, printerData);
            // Places the baseline so the glyph box between top and bottom sits centred in the band
            // starting at y. With height 30, top -28 and bottom 7, the baseline is y + 25.5.
            float baseline = y + (textHeight - fontMetrics.bottom - fontMetrics.top) / 2.0F;

            // Alignment is applied through the Paint anchor rather than a measured offset. Right
            // uses x 384 with RIGHT and centre uses x 192 with CENTER; any other value keeps x at
            // 0 and the Paint's current alignment.
            switch (printerData.getAlignType()) {
                case 0:
                    x = printerData.getMarginLeft();
                    paint.setTextAlign(Paint.Align.LEFT);
                    break;
                case 1:
                    paint.setTextAlign(Paint.Align.RIGHT);
                    x = PRINTER_MAX_DOTMATRIX;
                    break;
                case 2:
                    x = PRINTER_MAX_DOTMATRIX / 2;
                    paint.setTextAlign(Paint.Align.CENTER);
            }

            canvas.drawText(text, x, baseline, paint);

            String rightText = printerData.getRightText();
            if (!TextUtils.isEmpty(rightText)) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(rightText, PRINTER_MAX_DOTMATRIX, baseline, paint);
            }
            // Resetting to LEFT stops this entry's alignment from reaching later users of the
            // shared Paint.
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}

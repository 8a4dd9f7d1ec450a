// Stand-in for the terminal's native font rasteriser (libddi's text layer, not on this machine):
// it draws the text with Android's own font into the print bitmap, black on white. Vector text
// comes as UTF-8 with the bottom line of its box; dot-matrix text comes as GBK (ASCII as it is)
// with its top line, font height and zoom.
package com.obmelio.ddiinterface2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Ddi_BT {
    private static final Charset GBK = Charset.forName("GBK");

    public int drawIntoBitmapDouble(Bitmap bitmap, byte[] utf8Text, int fontSize, int x, int bottom,
                                    int zoomX, int zoomY, int bold) {
        if (bitmap == null || utf8Text == null || fontSize <= 0) {
            return -1;
        }
        draw(bitmap, new String(utf8Text, StandardCharsets.UTF_8), fontSize, x, bottom, zoomX, zoomY, bold != 0, false);
        return 0;
    }

    public int drawdottext(Bitmap bitmap, byte[] text, int fontHeight, int ascFont, int x, int y, int zoomX, int zoomY) {
        return drawdottextblod(bitmap, text, fontHeight, ascFont, x, y, zoomX, zoomY, 0);
    }

    public int drawdottextblod(Bitmap bitmap, byte[] text, int fontHeight, int ascFont, int x, int y,
                               int zoomX, int zoomY, int bold) {
        if (bitmap == null || text == null || fontHeight <= 0) {
            return -1;
        }
        draw(bitmap, new String(text, GBK), fontHeight, x, y, zoomX, zoomY, bold != 0, true);
        return 0;
    }

    /** Traditional-Chinese dot-matrix fonts. */
    public int drawdottextblod_TW(Bitmap bitmap, byte[] text, int fontHeight, int ascFont, int x, int y,
                                  int zoomX, int zoomY, int bold) {
        return drawdottextblod(bitmap, text, fontHeight, ascFont, x, y, zoomX, zoomY, bold);
    }

    /**
     * Each character takes the cell the converters count (ASCII half the size wide, others the
     * full size, times zoom X); the whole text, descenders included, stays in the box of the
     * size times zoom Y that starts at y (dot-matrix) or ends at y (vector).
     */
    private static void draw(Bitmap bitmap, String text, int size, int x, int y, int zoomX, int zoomY,
                             boolean bold, boolean yIsTop) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setFakeBoldText(bold);
        int height = size * Math.max(1, zoomY);
        paint.setTextSize(height);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        paint.setTextSize(height * height / (metrics.descent - metrics.ascent));
        float top = yIsTop ? y : y - height;
        float baseline = top - paint.getFontMetrics().ascent;
        Canvas canvas = new Canvas(bitmap);
        int left = x;
        for (char c : text.toCharArray()) {
            int cell = ((char) (byte) c == c ? size / 2 : size) * Math.max(1, zoomX);
            String glyph = String.valueOf(c);
            paint.setTextScaleX(1f);
            float width = paint.measureText(glyph);
            paint.setTextScaleX(width > cell ? cell / width : 1f);
            canvas.drawText(glyph, left, baseline, paint);
            left += cell;
        }
    }
}

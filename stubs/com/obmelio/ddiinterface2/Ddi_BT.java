// Stand-in for the terminal's native font rasteriser (libddi's text layer, not on this machine):
// it draws the text with Android's own font into the print bitmap, black on white. Vector text
// comes as UTF-8 with its baseline; dot-matrix text comes as GBK (ASCII as it is) with its top
// line, font height and zoom.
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

    public int drawIntoBitmapDouble(Bitmap bitmap, byte[] utf8Text, int fontSize, int x, int baseline,
                                    int zoomX, int zoomY, int bold) {
        if (bitmap == null || utf8Text == null || fontSize <= 0) {
            return -1;
        }
        draw(bitmap, new String(utf8Text, StandardCharsets.UTF_8), fontSize, x, baseline, zoomX, zoomY, bold != 0, false);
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

    private static void draw(Bitmap bitmap, String text, int size, int x, int y, int zoomX, int zoomY,
                             boolean bold, boolean yIsTop) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(size * Math.max(1, zoomY));
        paint.setTextScaleX((float) Math.max(1, zoomX) / Math.max(1, zoomY));
        paint.setFakeBoldText(bold);
        float baseline = yIsTop ? y - paint.getFontMetrics().ascent : y;
        new Canvas(bitmap).drawText(text, x, baseline, paint);
    }
}

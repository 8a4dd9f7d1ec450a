/*
 * Describes one print item: the text fields apply when type is 0 and the bitmap when type is 1,
 * alongside alignment, margin and style settings. Nothing ties the fields together. type,
 * alignType and ddiPrtType are plain numbers with no validation.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;

/**
 * 一个打印项：type 0 文本（text、rightText、字号或点阵字体），type 1 位图；
 * alignType 0 左、1 右、2 居中
 */
public class PrinterData implements Cloneable {
    private int type;
    /**
     * These codes differ from AlignEnum ordinals. Here 1 is right and 2 is centre, while AlignEnum
     * has CENTER at 1 and RIGHT at 2, so converting by ordinal would swap them.
     */
    private int alignType;
    private int marginLeft;
    private Bitmap bitmap;
    private String text;
    private String rightText;
    private int fontSize;
    /**
     * An alternative to fontSize for text items; both can be set at once, and nothing in this
     * class picks between them.
     */
    private FontEntity dotMatrixFont;
    private boolean zoomX;
    private boolean zoomY;
    private boolean isBoldFont;
    private boolean underline;
    private int letterSpacing;
    private byte ddiPrtType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAlignType() {
        return alignType;
    }

    public void setAlignType(int alignType) {
        this.alignType = alignType;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public FontEntity getDotMatrixFont() {
        return dotMatrixFont;
    }

    public void setDotMatrixFont(FontEntity dotMatrixFont) {
        this.dotMatrixFont = dotMatrixFont;
    }

    public boolean isZoomX() {
        return zoomX;
    }

    public void setZoomX(boolean zoomX) {
        this.zoomX = zoomX;
    }

    public boolean isZoomY() {
        return zoomY;
    }

    public void setZoomY(boolean zoomY) {
        this.zoomY = zoomY;
    }

    public boolean getIsBoldFont() {
        return isBoldFont;
    }

    public void setIsBoldFont(boolean boldFont) {
        isBoldFont = boldFont;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    /**
     * 随位图数据末尾下发给打印机的打印项类型（0 文本，1 位图）
     */
    public byte getDdiPrtType() {
        return ddiPrtType;
    }

    /**
     * Kept separate from type even though both use 0 for text and 1 for bitmap, so setting one
     * does not update the other.
     */
    public void setDdiPrtType(byte ddiPrtType) {
        this.ddiPrtType = ddiPrtType;
    }

    @Override
    public Object clone() {
        try {
            // Field-by-field copy. Primitives and immutable Strings are independent, but the copy
            // shares the same Bitmap and FontEntity objects.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This is not reached, because the class implements Cloneable and Object.clone does
            // not throw here. Wrapping the exception keeps clone free of checked exceptions.
            throw new AssertionError(e);
        }
    }
}

/*
 * Describes a dot-matrix font choice: a main font, a separate font that the converters use for
 * chars below 128, and zoom and bold flags. Entities are made through constructors or the fluent
 * Builder.
 */
package com.dorvovan.oaf.apiv3.device.printer;

public class FontEntity {
    private DotMatrixFontEnum font;
    private DotMatrixFontEnum ascFont;
    private boolean isZoomX;
    private boolean isZoomY;

    private boolean isBold;

    /**
     * With one font given, ASCII and all other characters share it.
     */
    public FontEntity(DotMatrixFontEnum font) {
        this.font = font;
        this.ascFont = font;
    }

    /**
     * The main font comes first in the arguments, followed by the ASCII font.
     */
    public FontEntity(DotMatrixFontEnum font, DotMatrixFontEnum ascFont) {
        this.ascFont = ascFont;
        this.font = font;
    }

    /**
     * Bold stays false here; only setBold or the Builder sets it.
     */
    public FontEntity(DotMatrixFontEnum font, DotMatrixFontEnum ascFont, boolean isZoomX, boolean isZoomY) {
        this.ascFont = ascFont;
        this.font = font;
        this.isZoomX = isZoomX;
        this.isZoomY = isZoomY;
    }

    public DotMatrixFontEnum getFont() {
        return font;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isZoomX() {
        return isZoomX;
    }

    public void setZoomX(boolean zoomX) {
        isZoomX = zoomX;
    }

    public boolean isZoomY() {
        return isZoomY;
    }

    public void setZoomY(boolean zoomY) {
        isZoomY = zoomY;
    }

    public void setFont(DotMatrixFontEnum font) {
        this.font = font;
    }

    public DotMatrixFontEnum getAscFont() {
        return ascFont;
    }

    public void setAscFont(DotMatrixFontEnum ascFont) {
        this.ascFont = ascFont;
    }

    /**
     * Builder fields default to null fonts and false flags, and each setter returns the builder
     * for chaining. build copies every field into a new entity, so one builder can produce several
     * independent entities.
     */
    public static class Builder {
        private DotMatrixFontEnum font;
        private DotMatrixFontEnum ascFont;
        private boolean isZoomX;
        private boolean isZoomY;
        private boolean isBold;

        public Builder() {
        }

        public Builder setBold(boolean bold) {
            isBold = bold;
            return this;
        }

        public Builder setZoomX(boolean zoomX) {
            isZoomX = zoomX;
            return this;
        }

        public Builder setZoomY(boolean zoomY) {
            isZoomY = zoomY;
            return this;
        }

        public Builder setFont(DotMatrixFontEnum font) {
            this.font = font;
            return this;
        }

        public Builder setAscFont(DotMatrixFontEnum ascFont) {
            this.ascFont = ascFont;
            return this;
        }

        /**
         * As with the one-argument constructor, ASCII characters use the main font when
         * setAscFont is never called.
         */
        public FontEntity build() {
            // If setFont was never called, both fonts of the result are null.
            FontEntity fontEntity = new FontEntity(font);
            fontEntity.setAscFont(ascFont != null ? ascFont : font);
            fontEntity.setZoomX(isZoomX);
            fontEntity.setZoomY(isZoomY);
            fontEntity.setBold(isBold);
            return fontEntity;
        }
    }
}

/*
 * Each font carries its glyph cell width and height. For example, ASC_SONG_10X20 is 10 wide and 20
 * high with ordinal 0, so new fonts must go at the end to keep existing numbers stable.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 点阵字体；序号即下发给字库的字体编号，繁体字体排在 CH_SONG_20X20 之后
 */
public enum DotMatrixFontEnum {
    ASC_SONG_10X20(10, 20),
    CH_SONG_20X20(20, 20),
    TW_SONG_20X20(20, 20);

    private final int width;
    private final int height;

    DotMatrixFontEnum(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Per-line formatting for the appendPrnStr overloads: a left margin plus underline, bold, and
 * horizontal and vertical zoom flags. All flags default to off and the margin to zero.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 行选项：左边距、下划线、加粗、横向/纵向放大
 */
public class LineOptionEntity {
    private int marginLeft;
    private boolean underline;
    private boolean bold;
    private boolean zoomX;
    private boolean zoomY;

    public int getMarginLeft() {
        return marginLeft;
    }

    /**
     * The margin is stored as given; no unit or range is enforced here, so negative values are
     * accepted.
     */
    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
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
}

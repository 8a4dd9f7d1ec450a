package com.galvedex.print.model;

import android.graphics.Bitmap;

import com.galvedex.printerlib.interfaces.PrintResultCallback;

import java.util.List;

/**
 * One command of a transaction: raw bytes, or one bitmap (type 26) or several (type 39) placed by
 * gravity (0 left, 1 centre, 2 right).
 */
public class TransCommand {
    /**
     * Which field counts depends on type: bitmap for TYPE_BITMAP, bitmaps for TYPE_BITMAPS, data
     * otherwise.
     */
    public static final int TYPE_BITMAP = 26;
    public static final int TYPE_BITMAPS = 39;

    private int type;
    /**
     * The setters keep the caller's arrays and lists themselves, not copies.
     */
    private byte[] data;
    private Bitmap bitmap;
    private List<Bitmap> bitmaps;
    /**
     * Means left when never set, since the int defaults to 0. No range is checked.
     */
    private int gravity;
    private int state;
    private PrintResultCallback commandCallback;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCommandCallback(PrintResultCallback commandCallback) {
        this.commandCallback = commandCallback;
    }
}

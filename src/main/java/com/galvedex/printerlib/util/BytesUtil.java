package com.galvedex.printerlib.util;

import android.graphics.Bitmap;

import com.galvedex.print.barcode.EscPosCommands;

/**
 * Byte helpers for printer commands.
 */
public class BytesUtil {

    private BytesUtil() {
    }

    /**
     * @return xL xH yL yH and the 1-bit raster rows, the part of GS v 0 after its mode byte
     */
    public static byte[] getBytesFromBitMap(Bitmap bitmap) {
        return EscPosCommands.bitmapToRaster(bitmap);
    }

    /**
     * The raster is the same at every density: the printer's density commands carry it.
     */
    public static byte[] getBytesFromBitMap(Bitmap bitmap, int density) {
        return getBytesFromBitMap(bitmap);
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        // Neither input may be null. The result is a new array holding the first array's bytes,
        // then the second's.
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * Decimal digits, two to a byte ("1099" gives 10 and 99); an odd count gets a leading 0.
     */
    public static byte[] getBytesFromDecString(String digits) {
        // Padding keeps pairs aligned from the left, so "123" becomes "0123" and gives 1 and 23.
        // Empty input gives an empty array.
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is 0 to 99 and fits a byte. A non-digit pair throws NumberFormatException.
            out[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
        }
        return out;
    }
}

package com.galvedex.printerlib.util;

import android.graphics.Bitmap;

import com.galvedex.print.barcode.EscPosCommands;

import java.util.Arrays;

/**
 * Bitmap to printer raster image.
 */
public class BmpUtils {

    private BmpUtils() {
    }

    /**
     * @return the bitmap's 1-bit rows, each padded to whole bytes
     */
    public static byte[] getPixelsByBitmap(Bitmap bitmap) {
        byte[] raster = EscPosCommands.bitmapToRaster(bitmap);
        // Drops the 4-byte size prefix (xL xH yL yH), leaving only the rows.
        return Arrays.copyOfRange(raster, 4, raster.length);
    }

    /**
     * @return GS v 0 (normal mode) printing the rows of a width by height image
     */
    public static byte[] printDiskImagefile(byte[] rows, int width, int height) {
        // Rounds up to whole bytes, so a width of 300 gives 307 / 8 = 38.
        int bytesPerRow = (width + 7) / 8;
        // Sizes go low byte first. Above 65535 the high bits are lost.
        byte[] header = {EscPosCommands.GS, 'v', '0', 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8),
                (byte) height, (byte) (height >> 8)};
        return BytesUtil.byteMerger(header, rows);
    }
}

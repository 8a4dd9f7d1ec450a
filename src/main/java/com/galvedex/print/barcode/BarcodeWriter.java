/*
 * Turns text into barcode images with ZXing: encodeMatrix and encodeMatrixWithHints build a
 * BitMatrix through a fresh MultiFormatWriter, and toBitmap paints that matrix into an opaque
 * Android Bitmap. The encodeBitmap variants simply chain those two steps. formatMap is a static
 * table from integer codes 0 to 16 to ZXing formats, filled once when the class loads. Instances
 * keep no state of their own, so one writer can be reused freely.
 */
package com.galvedex.print.barcode;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

public class BarcodeWriter {
    /**
     * Both colours carry an FF alpha byte, so the bitmap has no transparent areas.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    /**
     * Public and mutable; a lookup with a code outside 0 to 16 gets null from the HashMap.
     */
    public static Map<Integer,BarcodeFormat> formatMap=new HashMap<Integer,BarcodeFormat>();

    static{
        formatMap.put(0,BarcodeFormat.AZTEC);
        formatMap.put(1,BarcodeFormat.CODABAR);
        formatMap.put(2,BarcodeFormat.CODE_39);
        formatMap.put(3,BarcodeFormat.CODE_93);
        formatMap.put(4,BarcodeFormat.CODE_128);
        formatMap.put(5,BarcodeFormat.DATA_MATRIX);
        formatMap.put(6,BarcodeFormat.EAN_8);
        formatMap.put(7,BarcodeFormat.EAN_13);
        formatMap.put(8,BarcodeFormat.ITF);
        formatMap.put(9,BarcodeFormat.MAXICODE);
        formatMap.put(10,BarcodeFormat.PDF_417);
        formatMap.put(11,BarcodeFormat.QR_CODE);
        formatMap.put(12,BarcodeFormat.RSS_14);
        formatMap.put(13,BarcodeFormat.RSS_EXPANDED);
        formatMap.put(14,BarcodeFormat.UPC_A);
        formatMap.put(15,BarcodeFormat.UPC_E);
        formatMap.put(16,BarcodeFormat.UPC_EAN_EXTENSION);
    }

    /**
     * Pixels go into a row-major flat array at index y*width + x, which matches the stride of
     * width passed to setPixels. In a 3x2 matrix, module (2,1) lands at index 1*3 + 2 = 5.
     */
    public Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 takes four bytes per pixel, so memory grows with the square of the requested
        // size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The width and height are handed to ZXing as desired sizes, so the bitmap takes whatever size
     * the returned matrix has.
     */
    public Bitmap encodeBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException{
        BitMatrix matrix=this.encodeMatrix(contents,format,desiredWidth,desiredHeight);
        return toBitmap(matrix);
    }

    public Bitmap encodeBitmapWithHints(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight, Map<EncodeHintType, ?> hints) throws WriterException{
        BitMatrix matrix=this.encodeMatrixWithHints(contents,format,desiredWidth,desiredHeight,hints);
        return toBitmap(matrix);
    }

    /**
     * A WriterException is rethrown unchanged, and any other exception from ZXing, such as
     * IllegalArgumentException for a format it cannot write, is wrapped, so callers only have one
     * checked type to handle.
     */
    public BitMatrix encodeMatrix(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException{
        try{
            MultiFormatWriter encoder=new MultiFormatWriter();
            return encoder.encode(contents,format,desiredWidth,desiredHeight);
        }catch (WriterException e){
            throw e;
        }catch (Exception e){
            throw new WriterException(e);
        }
    }

    /**
     * Same as encodeMatrix, except the hints map is passed straight through to ZXing.
     */
    public BitMatrix encodeMatrixWithHints(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight, Map<EncodeHintType, ?> hints) throws WriterException{
        try{
            MultiFormatWriter encoder=new MultiFormatWriter();
            return encoder.encode(contents,format,desiredWidth,desiredHeight,hints);
        }catch (WriterException e){
            throw e;
        }catch (Exception e){
            throw new WriterException(e);
        }
    }
}

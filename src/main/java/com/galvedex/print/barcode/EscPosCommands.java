/*
 * Builds ESC/POS byte sequences for a receipt printer. Each static method returns a new byte
 * array, either for a single command or for several commands joined through a
 * ByteArrayOutputStream or BytesUtil.byteMerger, and callers send these arrays in whatever order
 * they need. The builders that use a stream catch every exception, print its stack trace and
 * return whatever bytes were written up to that point. Nothing is shared between calls except the
 * constant control bytes.
 */
package com.galvedex.print.barcode;

import android.graphics.Bitmap;

import com.galvedex.printerlib.util.BytesUtil;

import java.io.ByteArrayOutputStream;

public class EscPosCommands {

    public static final byte ESC = 0x1B;
    public static final byte FS  = 0x1C;
    public static final byte GS  = 0x1D;
    public static final byte DLE = 0x10;
    public static final byte EOT = 0x04;
    public static final byte ENQ = 0x05;
    public static final byte SPACE = 0x20;
    public static final byte HT = 0x09;
    public static final byte LF = 0x0A;
    public static final byte CR = 0x0D;
    public static final byte FF = 0x0C;
    public static final byte CAN = 0x18;

    /**
     * ESC @ resets the printer to its power-on settings, clearing any spacing or mode set earlier.
     */
    public static byte[] initPrinter() {
        return new byte[]{ESC, 0X40};
    }
    /**
     * Packs the bitmap at one bit per pixel, most significant bit first, with each row padded to
     * whole bytes. A four-byte little-endian header holds bytes per row, then height, which is the
     * xL xH yL yH layout that GS v 0 expects.
     */
    public static byte[] bitmapToRaster(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Ceiling division: a width of 8 gives 7/8+1 = 1 byte, and a width of 9 gives 8/8+1 = 2.
        int bytesPerRow = (bitmapWidth - 1)/8 + 1;
        byte[] bitmapData = new byte[bitmapHeight*bytesPerRow+4];
        // Only the low 16 bits of each size are kept, so a value above 65535 wraps.
        bitmapData[0] = (byte) bytesPerRow;
        bitmapData[1] = (byte) (bytesPerRow >> 8);
        bitmapData[2] = (byte) bitmapHeight;
        bitmapData[3] = (byte) (bitmapHeight >> 8);
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixels,0,bitmapWidth,0,0,bitmapWidth,bitmapHeight);
        for (int i=0;i<bitmapHeight;i++){
            for(int j=0;j<bitmapWidth;j++){
                int argb = pixels[bitmapWidth * i + j];
                // Alpha is dropped, so a transparent pixel is judged by its RGB values alone.
                byte bitColor = toMonochromeBit((argb & 0xff0000) >> 16, (argb & 0xff00) >> 8, argb & 0xff);
                int index = bytesPerRow*i + j/8 + 4;
                // A new array is all zeros, so ORing in the bit is enough and white pixels leave
                // their bits clear. With 2 bytes per row, pixel j=10 in row 1 goes to index 2*1 +
                // 10/8 + 4 = 7, shifted by 7 - 10%8 = 5.
                bitmapData[index] = (byte) (bitColor << (7 - j%8) | bitmapData[index]);
            }
        }
        return bitmapData;
    }

    public static byte toMonochromeBit(int red,int green,int blue) {
        // BT.601 luma weights. Pure red (255,0,0) gives 76, which is below 200 and prints black;
        // light grey (220,220,220) gives 220 and stays white.
        int colorBrightness = (int) (0.299 * red + 0.587 * green + 0.114 * blue);  //Common standard for B + W
        int threshold = 200;
        return (byte) ((colorBrightness < threshold) ? 0x01 : 0x00);
    }
    /**
     * mode fills the m byte of GS v 0. No size bytes are written here, yet the printer reads xL xH
     * yL yH right after m, so the merged raster data has to begin with them.
     */
    public static byte[] rasterCommand(Bitmap bitmap,int mode) {
        byte[] command = new byte[]{GS, 'v', '0', (byte)mode};
        byte[] raster = BytesUtil.getBytesFromBitMap(bitmap);
        command = BytesUtil.byteMerger(command,raster);
        return command;
    }
    /**
     * Any type outside 0 to 10 yields a single line feed. Other arguments that fall out of range
     * are replaced: width by 2, HRI position by 0 and height by 162.
     */
    public static byte[] barcodeCommand(String code,int type, int height,int width,int hriPosition) {
        if(type <0 || type > 10) return new byte[]{LF};
        byte mode = (byte)type;
        if(width < 2 || width > 6) {
            width = 2;
        }
        if(hriPosition<0 || hriPosition > 3) {
            hriPosition = 0;
        }
        byte mHriPosition = (byte) hriPosition;
        if(height < 1 || height > 255) {
            height = 162;
        }
        ByteArrayOutputStream outputStream =  new ByteArrayOutputStream();
        try {
            // GS f 1 selects the HRI font, GS H sets the HRI position, GS w sets the module width
            // and GS h sets the bar height. These settings must come before the GS k print
            // command.
            outputStream.write(new byte[] {GS,'f',1,GS,'H',mHriPosition, GS,'w',(byte)(width), GS,'h',(byte)height,LF
            });
            // Type 10 content is parsed by BytesUtil.getBytesFromDecString; the others are encoded
            // as GBK.
            byte[] barcodeData = mode == 10 ? BytesUtil.getBytesFromDecString(code) : code.getBytes("GBK");
            if(mode > 7) {
                outputStream.write(new byte[]{});
            }else {
                // m = type + 'A', so type 0 gives 65 and type 7 gives 72. The single length byte
                // wraps when the data is longer than 255 bytes.
                outputStream.write(new byte[]{GS,'k',(byte)(mode+'A'),(byte)(barcodeData.length)});
            }
            outputStream.write(barcodeData);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }
    public static byte[] firstEmptyCommand() {
        return new byte[]{};
    }
    /**
     * GS ( k with cn '1', fn 'P' and m '0' stores QR symbol data. pL and pH count the data plus
     * those three bytes, so "ABC" gives 6 and 0. The count is capped at 7092.
     */
    public static byte[] qrCommand(String qrContent) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] tmpData = qrContent.getBytes("GBK");
            int lenQR = tmpData.length + 3;
            if(lenQR > 7092) lenQR = 7092;
            byte[] tmpQR = new byte[]{GS,'(','k',(byte)lenQR,(byte)(lenQR >> 8),'1','P','0'};
            outputStream.write(tmpQR);
            for(int i = 0; i < tmpData.length && i < lenQR; i++) {
                outputStream.write(tmpData[i]);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }
    /**
     * GS ( k 3 0 '1' 'Q' '0' prints the QR symbol stored last; crFlag adds a line feed after it.
     */
    public static byte[] headerCommand(boolean crFlag) {
        byte[] commandData = new byte[]{GS,'(','k',3,0,'1','Q','0'};
        byte[] commandWithCR = new byte[]{GS,'(','k',3,0,'1','Q','0',LF};
        return crFlag ? commandWithCR : commandData;
    }
    public static byte[] secondEmptyCommand() {
        return new byte[]{};
    }
    public static byte[] thirdEmptyCommand() {
        return new byte[]{};
    }
    /**
     * n = 0 gives an empty array; a negative n throws NegativeArraySizeException.
     */
    public static byte[] lineFeeds(int n) {
        byte[] data = new byte[n];
        for(int i = 0; i < n; i++) {
            data[i] = LF;
        }
        return data;
    }

    public static byte[] bitmapCommand(Bitmap bitmap) {
        byte[] command = new byte[]{};
        byte[] rasterData = BytesUtil.getBytesFromBitMap(bitmap);
        return BytesUtil.byteMerger(command,rasterData);
    }
    public static byte[] bytesCommand(byte[] bytes) {
        byte[] command = new byte[]{};
        return BytesUtil.byteMerger(command,bytes);
    }
    /**
     * ESC 3 n sets the line spacing to n motion units. Only the low byte of n is sent, so 256
     * becomes 0.
     */
    public static byte[] lineSpacing(int n) {
        return new byte[]{ESC,'3',(byte)n};
    }

    /**
     * FS . leaves Chinese character mode, and FS & below enters it.
     */
    public static byte[] cancelChineseMode() {
        return new byte[]{FS,'.'};
    }
    public static byte[] enableChineseMode() {
        return new byte[]{FS,'&'};
    }
    /**
     * ESC 2 restores the printer's default line spacing after ESC 3.
     */
    public  static byte[] defaultLineSpacing() {
        return new byte[]{ESC,'2'};
    }
    //特殊系列命令
    public static byte[] codePage(byte n) {
        // FS C n selects the Chinese character code system.
        return new byte[]{FS,'C',n};
    }

    public static byte[] characterCodeTable(byte n) {
        // ESC t n selects the character code table used for single-byte text.
        return new byte[]{ESC,'t',n};
    }
    public static byte[] fourthEmptyCommand() {
        return new byte[]{};
    }
    public static byte[] fifthEmptyCommand() {
        return new byte[]{};
    }
    public static byte[] sixthEmptyCommand() {
        return new byte[]{};
    }
    public static byte[] seventhEmptyCommand() {
        return new byte[]{};
    }
    /**
     * Each QR symbol is stored before it is printed, because the print command outputs whatever
     * was stored last. So text is printed as a QR code first, then qrContent, with a line feed
     * only after the second.
     */
    public static byte[] textWithQrCommand(String text, String qrContent, int density, int maxSize) {
        ByteArrayOutputStream outputStream =  new ByteArrayOutputStream();
        try {
            outputStream.write(densityCommand(density));
            outputStream.write(maxSizeCommand(maxSize));
            outputStream.write(qrCommand(text));
            outputStream.write(headerCommand(false));
            outputStream.write(qrCommand(qrContent));
            outputStream.write(new byte[]{});
            outputStream.write(headerCommand(true));
        }catch (Exception e) {
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }
    public static byte[] eighthEmptyCommand() {
        return new byte[]{};
    }
    public static byte[] ninthEmptyCommand() {
        return new byte[]{};
    }
    public static byte[] tenthEmptyCommand() {

        return new byte[]{};
    }
    /**
     * Prints text as a single QR symbol with the same store-then-print order, ending with a line
     * feed.
     */
    public static byte[] textCommand(String text, int density, int maxSize) {
        ByteArrayOutputStream outputStream =  new ByteArrayOutputStream();
        try {
            outputStream.write(densityCommand(density));
            outputStream.write(maxSizeCommand(maxSize));
            outputStream.write(qrCommand(text));
            outputStream.write(headerCommand(true));
        }catch (Exception e) {
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }
    public static byte[] bitmapCommandWithDensity(Bitmap bitmap,int density) {
        byte[] command = new byte[]{};
        // The density value goes only to this BytesUtil overload; no separate density command is
        // sent.
        byte[] rasterData = BytesUtil.getBytesFromBitMap(bitmap,density);
        command = BytesUtil.byteMerger(command,rasterData);
        byte[] resetCommand = new byte[]{};
        return BytesUtil.byteMerger(command,resetCommand);
    }
    public static byte[] emptyCommand(int density) {
        return new byte[]{};
    }
    public static byte[] maxSizeCommand(int maxSize) {
        return new byte[]{};
    }
    public static byte[] densityCommand(int density) {
        return new byte[]{};
    }
}

/*
 * Renders a list of PrinterData items, text or image, into 1-bit BMP byte arrays on a background
 * HandlerThread and posts each result to a Handler the caller supplies. convert() starts the
 * thread and queues MSG_START. Each MSG_START takes the next item, queues one MSG_CONVERT per
 * printed line, and then queues the next MSG_START, so all lines of one item are converted before
 * the next item is read. Text wider than the paper is split into several lines. When the list runs
 * out, MSG_OVER tells the caller's handler and ends the thread. The shared Paint and the isSupply8
 * flag, probed once in the constructor, shape every rendered line.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface.Ddi;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrinterDataConvert {

    /**
     * These are the message codes the worker Handler handles. MSG_TERMINATE can be sent through
     * getHandler() to drop pending work and stop the thread at once.
     */
    public static final int MSG_START = 0;
    public static final int MSG_CONVERT = 1;
    public static final int MSG_OVER = 2;
    public static final int MSG_TERMINATE = 3;
    /**
     * Each convert() call replaces this worker Handler. It is set to null when the run ends or is
     * terminated, so getHandler() returns null after that.
     */
    private Handler mHandler;
    private List<PrinterData> printerDataList;
    private final Paint paint;
    private Typeface typeface;
    /**
     * True when the DDI spacing call is unavailable. In that case the height of each BMP is padded
     * up to a multiple of 8 with white rows.
     */
    private boolean isSupply8 = false;

    /**
     * Pairs the PrinterData of one line with the Convert that measures and draws it. It travels as
     * msg.obj of MSG_CONVERT.
     */
    private class ConvertBean {
        Convert convert;
        PrinterData printerData;

        ConvertBean(Convert convert, PrinterData printerData) {
            this.convert = convert;
            this.printerData = printerData;
        }
    }

    /**
     * The Paint used for measuring and drawing gets the face at once. The field is passed to
     * ConvertFactory for each item read later.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
    }

    public PrinterDataConvert(List<PrinterData> printerDataList) {
        // The list is wrapped, not copied, so the caller's list and this view share the same
        // contents. Items added before MSG_START reaches the end are still picked up, since they
        // are read by index.
        this.printerDataList = Collections.synchronizedList(printerDataList);
        paint = new Paint();
        paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setLinearText(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // This is probed once here, so every conversion by this instance uses the same padding
        // choice.
        setIsSupply8();
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Each call starts a new thread and replaces mHandler. The read position starts here, so items
     * are consumed at most once per call.
     */
    public void convert(final Handler printerHandler) {

        // A one-element array lets the anonymous Handler advance the read index. It is fresh for
        // each convert() call.
        final int[] next = {0};
        HandlerThread thread = new HandlerThread("Printer_Convert");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        LogUtils.error("sdk_handler_MSG_START, 当前线程：{}", Thread.currentThread());
                        // One item is read per MSG_START. When none is left, MSG_OVER is queued
                        // instead.
                        if (next[0] < printerDataList.size()) {
                            handleStart(printerDataList.get(next[0]++));
                        } else {
                            sendEmptyMessage(MSG_OVER);
                        }
                        break;
                    case MSG_CONVERT:
                        LogUtils.error("sdK_handler_MSG_CONVERT, 当前线程：{}", Thread.currentThread());
                        ConvertBean convertBean = ConvertBean.class.cast(msg.obj);
                        handleConvert(convertBean.convert, convertBean.printerData, printerHandler);
                        break;
                    case MSG_OVER:
                        LogUtils.error("sdK_handler_MSG_OVER");
                        handleOver(printerHandler);
                        break;
                    case MSG_TERMINATE:
                        handleTerminate();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START));
    }

    /**
     * Unlike handleOver, this removes queued work and quits the looper without draining it. The
     * caller's handler gets no completion message on this path.
     */
    private void handleTerminate() {
        mHandler.removeMessages(MSG_START);
        mHandler.removeMessages(MSG_CONVERT);
        mHandler.removeMessages(MSG_OVER);
        mHandler.getLooper().quit();
        mHandler = null;
    }

    private void handleOver(Handler printerHandler) {
        // Completion is reported as what 1 with arg1 0. quitSafely lets messages that are already
        // due run before the thread stops.
        printerHandler.sendMessage(printerHandler.obtainMessage(1, 0, 0));
        mHandler.getLooper().quitSafely();
        mHandler = null;
    }

    private void handleConvert(Convert convert, PrinterData p, Handler printerHandler) {
        byte[] data = toFormatBmpBytes(convert, p);
        // Each rendered line goes to the caller as what 0. arg1 holds the item type, and obj holds
        // the BMP bytes plus the trailing type byte.
        Message msg = printerHandler.obtainMessage(0, p.getType(), 0, data);
        printerHandler.sendMessage(msg);
    }

    private void handleStart(PrinterData p) {
        Convert convert = ConvertFactory.createConvert(p, typeface);
        if (p.getType() == 0) {
            // Text wider than the paper, counting the left margin, is split into lines. Narrower
            // text is sent whole.
            if (convert.getTextWidth(paint, p, p.getText()) + p.getMarginLeft() > Convert.PRINTER_MAX_DOTMATRIX) {
                char[] chars = p.getText().toCharArray();
                int start = 0;
                int width = 0;
                // Example: with room for 100 dots and characters 40 wide, the third character
                // brings width to 120. Characters 0 to 1 then become a line, start moves to 2, and
                // width restarts at 40, the width of that character.
                for (int i = 0; i < chars.length; i++) {
                    int w = convert.getFontWidth(paint, p, chars[i]);
                    width += w;
                    if (width > Convert.PRINTER_MAX_DOTMATRIX - p.getMarginLeft()) {
                        String text = p.getText().substring(start, i);
                        PrinterData clone = (PrinterData) p.clone();
                        clone.setText(text);
                        // Only the last piece keeps the right-hand text. Earlier pieces drop it.
                        clone.setRightText(null);
                        Message msg = mHandler.obtainMessage(MSG_CONVERT,
                                new ConvertBean(convert, clone));
                        mHandler.sendMessage(msg);
                        start = i;
                        width = w;
                    }
                }
                // start stays 0 when no character crossed the limit, which can happen if the
                // summed character widths differ from getTextWidth. The item is then sent unsplit.
                if (start != 0) {
                    String text = p.getText().substring(start, p.getText().length());
                    PrinterData clone = (PrinterData) p.clone();
                    clone.setText(text);
                    Message msg = mHandler.obtainMessage(MSG_CONVERT,
                            new ConvertBean(convert, clone));
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(MSG_CONVERT,
                            new ConvertBean(convert, p));
                    mHandler.sendMessage(msg);
                }
            } else {
                Message msg = mHandler.obtainMessage(MSG_CONVERT,
                        new ConvertBean(convert, p));
                mHandler.sendMessage(msg);
            }
        } else if (p.getType() == 1) {
            Message msg = mHandler.obtainMessage(MSG_CONVERT,
                    new ConvertBean(convert, p));
            mHandler.sendMessage(msg);
        }
        // This is queued after the MSG_CONVERT messages of this item, so the Handler's FIFO order
        // converts all its lines before the next item is read. Items whose type is neither 0 nor 1
        // produce no line.
        mHandler.sendEmptyMessage(MSG_START);
    }

    private static final Bitmap.Config BITMAP_CONFIG =
            Bitmap.Config.ARGB_8888;

    /**
     * Draws one line onto a white bitmap as wide as the dot matrix. Its height is the text height
     * or the source image height, plus letterSpacing rows.
     */
    private Bitmap toBitmap(Convert convert, PrinterData p) {

        int paperWidth = Convert.PRINTER_MAX_DOTMATRIX;
        int paperHeight =
                p.getType() == 0 ? convert.getTextHeight(paint, p) : p.getBitmap().getHeight();

        int letterSpacing = p.getLetterSpacing();

        Bitmap lineBitmap = Bitmap.createBitmap(paperWidth, paperHeight + letterSpacing, BITMAP_CONFIG);
        Canvas canvas = new Canvas(lineBitmap);
        canvas.drawColor(Color.WHITE);
        // Sets anti-aliasing and bitmap filtering on every draw through this canvas, whatever
        // flags the Paint carries.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        convert.drawToBitmap(lineBitmap, canvas, paint, 0, p);
        return lineBitmap;
    }

    /**
     * Calls the native spacing function with null and 0. If it throws, if the library is missing,
     * or if the method does not exist, isSupply8 becomes true.
     */
    private void setIsSupply8() {

        try {
            Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(null, 0);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            LogUtils.error("ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing is not exist");
            isSupply8 = true;
        }
    }

    private byte[] toFormatBmpBytes(Convert convert, PrinterData p) {
        Bitmap src = toBitmap(convert, p);
        byte[] bmp_data = toBmpBytes(src);
        // The result is the BMP followed by one extra byte holding the item's DDI print type.
        byte[] data = new byte[bmp_data.length + 1];
        System.arraycopy(bmp_data, 0, data, 0, bmp_data.length);
        data[bmp_data.length] = p.getDdiPrtType();
        return data;
    }

    /**
     * Builds a bottom-up 1-bit BMP: the 54 header bytes, a two-entry palette, optional white
     * padding rows, then the pixel rows. Example: width 100 gives 16 bytes per row, and height 21
     * padded to 24 gives 54 + 8 + 16*24 = 446 bytes.
     */
    private byte[] toBmpBytes(Bitmap src) {

        final int colorDepth = 1; // 颜色深度(每个像素的位数，黑白图是1)
        final int rgbQuadLen = (int) Math.pow(2, colorDepth) * 4; //调色板字节大小，黑白图是8

        int height = src.getHeight();
        int width = src.getWidth();
        // 每一行像素的字节数，按4字节对齐
        final int oneLineJustify = (((width * colorDepth) + 31) & ~31) >> 3;

        // 高度补齐为8的倍数，补出的行填为白色
        if (isSupply8) {
            height = (((height) + 7) >> 3) << 3;
        }

        final int hdrSize = 14 + 40;
        //第一部分文件头-主要是bmp文件的信息和大小。第二部分位图信息头，第三部分，颜色调色板，有2^biBitCount个元素，如果biBitCount大于16则该部分不存在
        final long imageSize = oneLineJustify * height;
        final long fileSize = hdrSize + rgbQuadLen + imageSize;

        ByteBuffer buffer = ByteBuffer.allocate((int) fileSize);
        writeWord(buffer, 0x4d42); //0-1 bfType 2个字节-单色=(int('BM'))=19778
        writeDword(buffer, fileSize); //2-5 bfSize 4个字节 文件大小
        writeWord(buffer, 0); //6-7 bfReserved1 2个字节-单色=0 标识
        writeWord(buffer, 0); //8-9 bfReserved2 2个字节-单色=0 标识
        writeDword(buffer, hdrSize + rgbQuadLen); //10-13 bfOffBits 4个字节-单色=0x0000003e=62b

        writeDword(buffer, 40); //biSize 位图信息头大小
        writeLong(buffer, width);
        writeLong(buffer, height);
        writeWord(buffer, 1); //bmplanes 总是设为1
        writeWord(buffer, colorDepth); //bmbitscount 每个像素的位数
        writeDword(buffer, 0); //bmcompression 压缩方式，0为不压缩
        writeDword(buffer, imageSize); //bmbitmapsize 数据区大小 数值上等于=bfSize-bfOffBits
        writeLong(buffer, 0); //bmhorzpelsPermeter bpmVertpelsPermeter 水平分辨率，和垂直分辨率
        writeLong(buffer, 0);
        writeDword(buffer, 0); //数值 >0 说明有用的颜色总数=0则表示全部颜色都有用
        writeDword(buffer, 0); //bmimportantcolors 重要颜色数 此处表示全部都重要
        // Palette entry 0 is black and entry 1 is white, each stored as blue, green, red,
        // reserved. So a set bit prints white.
        writeLong(buffer, 4278190080L); //0xFF000000
        writeLong(buffer, 4294967295L); //0xFFFFFFFF
        if (isSupply8) {
            // Padding rows come first in the pixel area. Because BMP rows are stored bottom-up,
            // they add white rows under the image.
            byte[] padding = new byte[(height - src.getHeight()) * oneLineJustify];
            Arrays.fill(padding, (byte) 0xFF);
            buffer.put(padding);
        }

        byte[] dst = buffer.array();
        // Image rows start after the palette and any padding.
        int offset = buffer.position();

        int[] pixels = new int[width * src.getHeight()];
        src.getPixels(pixels, 0, width, 0, 0, width, src.getHeight());
        int r = 0;
        // k counts down so that source row 0 lands in the last stored row, as the bottom-up layout
        // needs.
        int k = src.getHeight() - 1;
        byte bData = 0x00;
        while (r < src.getHeight()) {
            int j = 0;
            // Walks every bit of the aligned row. Bits past the image width stay 0.
            while (j < oneLineJustify << 3) {
                if (j < width) {
                    int pixel = pixels[r * width + j];

                    bData <<= 1;
                    // The grey level is the plain mean of red, green and blue, ignoring alpha.
                    // Above 180 the bit is 1, which is white.
                    int avg = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                    bData |= (avg > 180 ? 1 : 0);
                } else {
                    bData <<= 1;
                }
                j += 1;
                if (j % 8 == 0) {
                    // After each 8th bit, the byte goes to column (j/8)-1 of stored row k.
                    dst[oneLineJustify * k + offset + ((j >> 3) - 1)] = bData;
                    bData = 0x00;
                }
            }
            r++;
            k -= 1;
        }
        // The bitmap is recycled here, so it must not be used after this call.
        src.recycle();
        return dst;
    }

    /**
     * Writes the low 16 bits little-endian, the byte order BMP headers use.
     */
    private static void writeWord(ByteBuffer buf, int val) {
        int mask = 0x00FF;
        buf.put((byte) (val & mask));
        buf.put((byte) (val >> 8 & mask));
    }

    private static void writeDword(ByteBuffer buf, long val) {
        long mask = 0x000000FF;
        buf.put((byte) (val & mask));
        buf.put((byte) (val >> 8 & mask));
        buf.put((byte) (val >> 16 & mask));
        buf.put((byte) (val >> 24 & mask));
    }

    /**
     * Writes the low 4 bytes little-endian, exactly as writeDword does. It is used for the width,
     * the height, the resolution fields and the palette entries.
     */
    private static void writeLong(ByteBuffer buf, long val) {
        long mask = 0x000000FF;
        buf.put((byte) (val & mask));
        buf.put((byte) (val >> 8 & mask));
        buf.put((byte) (val >> 16 & mask));
        buf.put((byte) (val >> 24 & mask));
    }
}

/*
 * Collects receipt content in a queue and prints it as one job on a thermal printer. Each append
 * method builds a PrinterData entry (text, dot-matrix text, an image, or a barcode or QR code
 * drawn into a Bitmap) and stamps it with the current letter spacing under the object lock.
 * startPrint takes a copy of the queue and the current typeface, empties the queue, sets the gray
 * level and hands the copy to PrinterDataConvert. The converter posts rows to a new HandlerThread,
 * which sends each row to the printer and reports the outcome through OnPrintListener. Paper feed,
 * cut and status calls go straight to the device.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorvovan.common.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 热敏打印机：append 方法把内容加入打印队列，startPrint 由 PrinterDataConvert 转成单色位图逐条下发，
 * 结果在打印线程上通过 OnPrintListener 返回
 */
class PrinterImpl implements Printer {
    /** 条码高度单位（点），heightScale 为其倍数 */
    private static final int BARCODE_HEIGHT_UNIT = 8;

    private final Context mContext;
    /**
     * Entries waiting for the next job. Every access holds the object lock, and startPrint empties
     * the list when it takes its copy.
     */
    private final List<PrinterData> mDataList = new ArrayList<>();
    private int mLetterSpacing;
    /**
     * Starts at LEVEL_1 and initPrinter does not reset it. It is used only when startPrint is
     * called with needGray true.
     */
    private GrayLevelEnum mGray = GrayLevelEnum.LEVEL_1;
    /**
     * Null means startPrint does not call setTypeface on the converter. It is set by setTypeface
     * or by the font-name append overloads.
     */
    private Typeface mTypeface;

    PrinterImpl(Context context) {
        mContext = context;
    }

    @Override
    public synchronized int initPrinter() {
        // Clears the queue, letter spacing and typeface but keeps the gray level. The return value
        // is the printer status, not a reset result.
        mDataList.clear();
        mLetterSpacing = 0;
        mTypeface = null;
        return getStatus();
    }

    @Override
    public synchronized void setLetterSpacing(int letterSpacing) {
        mLetterSpacing = letterSpacing;
    }

    @Override
    public synchronized void setGray(GrayLevelEnum grayLevel) {
        // A null level is ignored, so the previous gray level stays in effect.
        if (grayLevel != null) {
            mGray = grayLevel;
        }
    }

    @Override
    public synchronized void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * @return 0 已开始打印，-2 没有监听；打印结果（0 成功，其他为打印机错误码）总在打印线程上回调
     */
    @Override
    public int startPrint(boolean needGray, final OnPrintListener listener) {
        if (listener == null) {
            return -2;
        }
        final List<PrinterData> job;
        Typeface typeface;
        // The copy and clear happen under the lock. An entry appended at the same time therefore
        // lands either in this job or in the next and is never lost, and entries appended after
        // this block wait for the next startPrint.
        synchronized (this) {
            job = new ArrayList<>(mDataList);
            mDataList.clear();
            typeface = mTypeface;
            // Without needGray, the ordinal of LEVEL_0 is sent, whatever mGray holds.
            Ddi.ddi_thmprn_set_gray((needGray ? mGray : GrayLevelEnum.LEVEL_0).ordinal());
        }
        PrinterDataConvert convert = new PrinterDataConvert(job);
        if (typeface != null) {
            convert.setTypeface(typeface);
        }
        // Each job gets its own thread. The thread ends only after the end message has been
        // handled and the listener called.
        final HandlerThread thread = new HandlerThread("Printer_Print");
        thread.start();
        convert.convert(new Handler(thread.getLooper()) {
            private int result = 0;

            @Override
            public void handleMessage(Message msg) {
                // Row messages (what 0) carry one-bit bitmap bytes in obj. Once a row fails,
                // result stays non-zero and later rows are skipped, so the listener receives the
                // first error code.
                if (msg.what == 0 && result == 0) {
                    byte[] data = (byte[]) msg.obj;
                    result = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(data, data.length);
                    LogUtils.debug("print line type {} ret {}", msg.arg1, result);
                } else if (msg.what == 1) {
                    listener.onPrintResult(result);
                    thread.quitSafely();
                }
            }
        });
        return 0;
    }

    @Override
    public int getStatus() {
        // Not synchronized. Every append and initPrinter return this status rather than a success
        // flag.
        return Ddi.ddi_thmprn_get_status();
    }

    @Override
    public int appendPrnStr(String text, int fontSize, AlignEnum align, boolean isBold) {
        // This overload takes bold from isBold. The LineOptionEntity overload below takes bold
        // only from the line option.
        PrinterData data = text(text, align);
        data.setFontSize(fontSize);
        data.setIsBoldFont(isBold);
        return add(data);
    }

    @Override
    public int appendPrnStr(String text, int fontSize, AlignEnum align, LineOptionEntity lineOption) {
        PrinterData data = text(text, align);
        data.setFontSize(fontSize);
        return add(apply(data, lineOption));
    }

    @Override
    public int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align) {
        return add(dotMatrixText(text, fontEntity, align));
    }

    @Override
    public int appendPrnStr(String text, FontEntity fontEntity, AlignEnum align, LineOptionEntity lineOption) {
        return add(apply(dotMatrixText(text, fontEntity, align), lineOption));
    }

    @Override
    public int appendPrnStr(String text, String fontName, int fontSize, boolean isBold) {
        // The font becomes the shared typeface for the whole job, not just this line, because
        // startPrint reads mTypeface once. Text added this way is always left-aligned.
        useFont(fontName);
        return appendPrnStr(text, fontSize, AlignEnum.LEFT, isBold);
    }

    @Override
    public int appendPrnStr(String text, String fontName, int fontSize, LineOptionEntity lineOption) {
        useFont(fontName);
        return appendPrnStr(text, fontSize, AlignEnum.LEFT, lineOption);
    }

    @Override
    public int appendPrnStr(String text, String typeface, FontEntity fontEntity) {
        useFont(typeface);
        return appendPrnStr(text, fontEntity, AlignEnum.LEFT);
    }

    @Override
    public int appendPrnStr(String text, String typeface, FontEntity fontEntity, LineOptionEntity lineOption) {
        useFont(typeface);
        return appendPrnStr(text, fontEntity, AlignEnum.LEFT, lineOption);
    }

    @Override
    public int appendImage(Bitmap bitmap, AlignEnum align) {
        if (bitmap == null) {
            // A null bitmap is rejected with -2 before anything is queued.
            return -2;
        }
        return add(image(bitmap, align));
    }

    @Override
    public int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align) {
        return appendBarcode(data, fontSize, widthScale, heightScale, format, align, false);
    }

    /**
     * 条码：每个模块 widthScale 点宽，高 heightScale × 8 点；isBottomCode 时在条码下方以 fontSize 打印内容
     */
    @Override
    public int appendBarcode(String data, int fontSize, int widthScale, int heightScale, BarcodeFormatEnum format, AlignEnum align, boolean isBottomCode) {
        // Scales below 1 are rejected with -2 because toBitmap multiplies by them to size the
        // bitmap.
        if (data == null || format == null || widthScale < 1 || heightScale < 1) {
            return -2;
        }
        BitMatrix matrix;
        try {
            // The enum name must match a zxing BarcodeFormat name, or valueOf throws
            // IllegalArgumentException, which is caught and returns -2. Width 0 and height 1 ask
            // for the natural-width one-row matrix, which toBitmap scales later.
            matrix = new MultiFormatWriter().encode(data, BarcodeFormat.valueOf(format.name()), 0, 1);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtils.error("barcode {} error", data);
            return -2;
        }
        // Height is heightScale × 8 dots, so heightScale 6 gives a 48-row barcode. With
        // isBottomCode, the status returned comes from the second add.
        int ret = add(image(toBitmap(matrix, widthScale, heightScale * BARCODE_HEIGHT_UNIT, 0), align));
        if (isBottomCode) {
            PrinterData text = text(data, align);
            text.setFontSize(fontSize);
            ret = add(text);
        }
        return ret;
    }

    @Override
    public int appendQRcode(String data, int imageSize, AlignEnum align) {
        return appendQRcode(data, imageSize, 0, 0, align);
    }

    /**
     * 二维码：imageSize 点见方；marginLeft 为左对齐时的左边距，marginRight 为右对齐时留出的右边距
     */
    @Override
    public int appendQRcode(String data, int imageSize, int marginLeft, int marginRight, AlignEnum align) {
        if (data == null || imageSize <= 0) {
            return -2;
        }
        BitMatrix matrix;
        try {
            // zxing scales the QR matrix, quiet zone included, to at least imageSize × imageSize,
            // so toBitmap uses scale 1.
            matrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, imageSize, imageSize);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtils.error("qrcode {} error", data);
            return -2;
        }
        // Negative margins become 0. The right margin is drawn into the bitmap as white columns,
        // while the left margin is only stored on the entry.
        PrinterData qr = image(toBitmap(matrix, 1, 1, Math.max(0, marginRight)), align);
        qr.setMarginLeft(Math.max(0, marginLeft));
        return add(qr);
    }

    @Override
    public void feedPaper(int paperLen) {
        // Goes to the device at once and is not queued, so it is not ordered after a job that
        // startPrint is still sending.
        Ddi.ddi_thmprn_feed_paper(paperLen);
    }

    @Override
    public void cutPaper() {
        Ddi.ddi_thmprn_cut_paper();
    }

    private synchronized int add(PrinterData data) {
        // Letter spacing is fixed per entry when it is appended, so changing it later affects only
        // entries appended afterwards.
        data.setLetterSpacing(mLetterSpacing);
        mDataList.add(data);
        return getStatus();
    }

    private PrinterData text(String text, AlignEnum align) {
        PrinterData data = new PrinterData();
        data.setType(0);
        data.setDdiPrtType((byte) 0);
        // Null text is queued as an empty string rather than rejected.
        data.setText(text == null ? "" : text);
        data.setAlignType(alignType(align));
        return data;
    }

    private PrinterData dotMatrixText(String text, FontEntity fontEntity, AlignEnum align) {
        PrinterData data = text(text, align);
        data.setDotMatrixFont(fontEntity);
        // Font size comes from the dot-matrix font height. Bold and zoom start from the FontEntity
        // before any line option is applied.
        data.setFontSize(fontEntity.getFont().getHeight());
        data.setIsBoldFont(fontEntity.isBold());
        data.setZoomX(fontEntity.isZoomX());
        data.setZoomY(fontEntity.isZoomY());
        return data;
    }

    private PrinterData image(Bitmap bitmap, AlignEnum align) {
        PrinterData data = new PrinterData();
        data.setType(1);
        data.setDdiPrtType((byte) 1);
        data.setBitmap(bitmap);
        data.setAlignType(alignType(align));
        return data;
    }

    private static PrinterData apply(PrinterData data, LineOptionEntity lineOption) {
        if (lineOption != null) {
            data.setMarginLeft(lineOption.getMarginLeft());
            data.setUnderline(lineOption.isUnderline());
            // Bold and zoom are ORed with the existing flags, so a line option can turn them on
            // but never off. Margin and underline are overwritten.
            data.setIsBoldFont(lineOption.isBold() || data.getIsBoldFont());
            data.setZoomX(lineOption.isZoomX() || data.isZoomX());
            data.setZoomY(lineOption.isZoomY() || data.isZoomY());
        }
        return data;
    }

    /** 0 左、1 右、2 居中 */
    private static int alignType(AlignEnum align) {
        // Null and LEFT both map to 0.
        if (align == AlignEnum.RIGHT) {
            return 1;
        }
        return align == AlignEnum.CENTER ? 2 : 0;
    }

    /** 字体：字体文件路径或系统字体名 */
    private synchronized void useFont(String fontName) {
        // Null or empty keeps the current typeface. A name that is an existing file is loaded from
        // that file, and any other name is looked up as a font family in normal style.
        if (fontName != null && !fontName.isEmpty()) {
            mTypeface = new File(fontName).isFile() ? Typeface.createFromFile(fontName) : Typeface.create(fontName, Typeface.NORMAL);
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix, int scaleX, int height, int paddingRight) {
        int width = matrix.getWidth() * scaleX;
        // A one-row matrix is a 1D barcode and is stretched to height rows. A taller matrix such
        // as a QR code keeps its own row count, and height is ignored.
        int rows = matrix.getHeight() == 1 ? height : matrix.getHeight();
        int[] pixels = new int[(width + paddingRight) * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < width + paddingRight; x++) {
                // Each module covers scaleX columns through x / scaleX, and columns past width are
                // white padding. For example, 3 modules with scaleX 2 and paddingRight 1 give rows
                // 7 pixels wide, where x 5 reads module 2 and x 6 is white.
                boolean black = x < width && matrix.get(x / scaleX, matrix.getHeight() == 1 ? 0 : y);
                pixels[y * (width + paddingRight) + x] = black ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width + paddingRight, rows, Bitmap.Config.ARGB_8888);
    }
}

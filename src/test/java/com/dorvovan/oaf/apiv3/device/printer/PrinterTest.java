/*
 * Prints through the device engine's QueuePrinter and Printer and checks each printed line as an
 * image. Lines come back from Ddi as 1-bit BMPs, and dots() turns one into a grid of printed dots.
 * The tests then count dots, rows, the leftmost inked column or inked runs, or decode a QR code
 * with ZXing. Printer results arrive through a callback into a queue, while QueuePrinter results
 * are checked as soon as startPrint returns.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obmelio.ddiinterface.Ddi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterTest {

    /**
     * Puts paper back after each test, so a paper-out test cannot affect the next one, and takes
     * any printed lines off Ddi.
     */
    @After
    public void loadPaper() {
        Ddi.setPaperOut(false);
        Ddi.takePrinted();
    }

    /** A printed 1-bit BMP line as pixels, top row first: true where a dot is printed. */
    private static boolean[][] dots(byte[] bmp) {
        // The BMP header is little-endian: the pixel data offset is at byte 10, the width at 18
        // and the height at 22.
        ByteBuffer buffer = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
        int offset = buffer.getInt(10);
        int width = buffer.getInt(18);
        int height = buffer.getInt(22);
        // Rows are padded to 32 bits: a 384-dot width gives (384 + 31) & ~31 = 384 bits, which is
        // 48 bytes, and a 200-dot width rounds up to 224 bits, which is 28 bytes.
        int rowBytes = ((width + 31) & ~31) >> 3;
        boolean[][] dots = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            // Rows are stored bottom-up, so output row y comes from stored row height - 1 - y.
            int row = offset + (height - 1 - y) * rowBytes;
            for (int x = 0; x < width; x++) {
                // The high bit of each byte is the leftmost pixel, and a 0 bit is a printed dot.
                dots[y][x] = (bmp[row + x / 8] & (0x80 >> (x % 8))) == 0;
            }
        }
        return dots;
    }

    private static int count(boolean[][] dots) {
        int n = 0;
        for (boolean[] row : dots) {
            for (boolean dot : row) {
                n += dot ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void queuePrinterPrintsTextQrCodeAndBarcodeThroughTheEngine() throws Exception {
        QueuePrinter printer = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getQueuePrinter();
        assertEquals(0, printer.initPrinter());
        printer.appendPrnStr("Total 12.00", 24, AlignEnum.LEFT, true);
        printer.appendQRcode("https://shop.invalid/r/42", 200, AlignEnum.CENTER);
        printer.appendBarcode("6901234567892", 20, 2, 6, BarcodeFormatEnum.CODE_128, AlignEnum.CENTER, true);
        assertEquals(0, printer.startPrint(true));

        List<byte[]> lines = Ddi.takePrinted();
        assertEquals(4, lines.size());
        byte[] qrLine = lines.get(1);
        // The QR line is expected to end in byte 1 and the text line in byte 0.
        assertEquals(1, qrLine[qrLine.length - 1]);
        assertEquals(0, lines.get(0)[lines.get(0).length - 1]);
        boolean[][] text = dots(lines.get(0));
        assertEquals(384, text[0].length);
        assertTrue(count(text) > 50);

        boolean[][] qr = dots(qrLine);
        // Printed dots become opaque black ARGB and blank ones opaque white, so ZXing sees a
        // dark-on-light code.
        int[] pixels = new int[qr.length * qr[0].length];
        for (int y = 0; y < qr.length; y++) {
            for (int x = 0; x < qr[0].length; x++) {
                pixels[y * qr[0].length + x] = qr[y][x] ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr[0].length, qr.length, pixels)))).getText();
        assertEquals("https://shop.invalid/r/42", read);
        assertEquals(6 * 8, dots(lines.get(2)).length);
    }

    @Test
    public void dotMatrixAndLongTextLines() throws Exception {
        Printer printer = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getPrinter();
        printer.initPrinter();
        // The height expected below, 20 + 4, is the font's 20 dots plus this spacing of 4.
        printer.setLetterSpacing(4);
        printer.appendPrnStr("Hi 你好", new FontEntity.Builder().setFont(DotMatrixFontEnum.CH_SONG_20X20).build(), AlignEnum.RIGHT);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            longText.append('W');
        }
        // Forty W's at size 24 are expected to wrap into two lines, which makes three lines
        // together with the dot-matrix line.
        printer.appendPrnStr(longText.toString(), 24, AlignEnum.LEFT, false);
        BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        // startPrint returns 0, and the print's own result reaches result::add; poll gives null if
        // nothing comes within 10 seconds.
        assertEquals(0, printer.startPrint(false, result::add));
        assertEquals(Integer.valueOf(0), result.poll(10, TimeUnit.SECONDS));

        List<byte[]> lines = Ddi.takePrinted();
        assertEquals("the dot-matrix line, then the long text wrapped into two", 3, lines.size());
        boolean[][] dotMatrix = dots(lines.get(0));
        assertEquals(20 + 4, dotMatrix.length);
        assertTrue(count(dotMatrix) > 20);
        // Because the search starts at the 384-dot width, a line with no dots keeps 384 and fails
        // the range check.
        int leftmost = 384;
        for (boolean[] row : dotMatrix) {
            for (int x = 0; x < row.length; x++) {
                if (row[x]) {
                    leftmost = Math.min(leftmost, x);
                }
            }
        }
        // right-aligned: with one font given, all 5 characters take its 20 dots, so the line starts at 284
        assertTrue("printed from " + leftmost, leftmost >= 284 && leftmost < 300);
    }

    @Test
    public void anEmptyRollIsReportedAndNothingPrints() throws Exception {
        Printer printer = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getPrinter();
        Ddi.setPaperOut(true);
        // With the roll empty, init and append already return PRINTER_PAPER_OUT, yet startPrint
        // still returns 0 and passes that code to the callback; a null callback gets -2.
        assertEquals(Ddi.PRINTER_PAPER_OUT, printer.initPrinter());
        assertEquals(Ddi.PRINTER_PAPER_OUT, printer.appendPrnStr("x", 24, AlignEnum.LEFT, false));
        BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        assertEquals(0, printer.startPrint(false, result::add));
        assertEquals(Integer.valueOf(Ddi.PRINTER_PAPER_OUT), result.poll(10, TimeUnit.SECONDS));
        assertTrue(Ddi.takePrinted().isEmpty());
        assertEquals(-2, printer.startPrint(false, null));
    }

    /**
     * The timeout fails the test rather than hanging the run if a startPrint call never returns.
     */
    @Test(timeout = 120000)
    public void queuePrinterReturnsEveryPrintEvenWhenItFinishesAtOnce() {
        QueuePrinter printer = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getQueuePrinter();
        for (int i = 0; i < 100; i++) {
            printer.initPrinter();
            printer.appendPrnStr("line " + i, 24, AlignEnum.LEFT, false);
            assertEquals(0, printer.startPrint(false));
        }
        assertEquals(100, Ddi.takePrinted().size());
    }

    @Test
    public void rightAlignedVectorTextKeepsItsLastCharacter() throws Exception {
        QueuePrinter printer = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getQueuePrinter();
        printer.initPrinter();
        printer.appendPrnStr("HKD 58.40", 24, AlignEnum.RIGHT, false);
        assertEquals(0, printer.startPrint(false));
        boolean[][] line = dots(Ddi.takePrinted().get(0));
        int glyphs = 0;
        boolean inked = false;
        // A glyph starts where an inked column follows a blank one. In "HKD 58.40" the space has
        // no ink, so the nine characters give 8 runs, provided no glyph has a blank column inside
        // it.
        for (int x = 0; x < 384; x++) {
            boolean column = false;
            for (boolean[] row : line) {
                column |= row[x];
            }
            glyphs += column && !inked ? 1 : 0;
            inked = column;
        }
        assertEquals("H K D 5 8 . 4 0 each on the paper", 8, glyphs);
    }

    @Test
    public void itemsAddedWhileConvertingAreConvertedToo() throws Exception {
        CountDownLatch added = new CountDownLatch(1);
        // the converter waits on the first item until the caller has added one more
        PrinterData first = new PrinterData() {
            @Override
            public String getText() {
                try {
                    // The wait is capped at 5 seconds, so conversion continues even if the latch
                    // is never counted down.
                    added.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.getText();
            }
        };
        List<PrinterData> items = new ArrayList<>(Arrays.asList(first, new PrinterData(), new PrinterData()));
        for (PrinterData item : items) {
            item.setText("line");
            item.setFontSize(24);
        }
        // The third item is removed before convert and added back after convert starts, so the
        // count of 3 holds only if items added mid-conversion are converted too.
        PrinterData more = items.remove(2);
        BlockingQueue<Integer> converted = new ArrayBlockingQueue<>(10);
        HandlerThread thread = new HandlerThread("printer");
        thread.start();
        new PrinterDataConvert(items).convert(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                converted.add(msg.what);
            }
        });
        items.add(more);
        added.countDown();
        // Counts leading what codes of 0, stopping at the first other code or after 10 seconds
        // with no message.
        int lines = 0;
        for (Integer what = converted.poll(10, TimeUnit.SECONDS); what != null && what == 0;
                what = converted.poll(10, TimeUnit.SECONDS)) {
            lines++;
        }
        thread.quitSafely();
        assertEquals(3, lines);
    }
}

/*
 * Covers the pieces of the print library: ZXing-based barcode drawing, a reader that finds several
 * QR codes in one image, ESC/POS byte builders, and the TransManager that prints queued
 * transactions. Transactions flow from transQueue through handleTrans, which prints them and
 * reports a code to the callback. On failure it reports -1 and keeps the transaction in the static
 * transList for a later run. The print utilities hold static state: connection type, paper-out
 * flag, bitmap width and captured output. The tests therefore set what they rely on, drain earlier
 * output with takePrinted, and put back the connection type and width they change.
 */
package com.galvedex.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvedex.print.barcode.BarcodeWriter;
import com.galvedex.print.barcode.EscPosCommands;
import com.galvedex.print.detect.MultiCodeReader;
import com.galvedex.print.model.Trans;
import com.galvedex.print.model.TransCommand;
import com.galvedex.print.trans.TransManager;
import com.galvedex.printerlib.IminPrintUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.decoder.Decoder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalvedexPrintTest {

    /**
     * The prefix the print path writes before each transaction's data. The expected outputs put it
     * ahead of every transaction, over USB and SPI alike.
     */
    private static final byte[] INIT = {0x1D, 0x00, 0x21};

    /**
     * Joins arrays in argument order by growing a copy once per part. This is fine for the few
     * short pieces an expected command needs, and no arguments give an empty array.
     */
    private static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] part : parts) {
            byte[] merged = Arrays.copyOf(out, out.length + part.length);
            System.arraycopy(part, 0, merged, out.length, part.length);
            out = merged;
        }
        return out;
    }

    @Test
    public void barcodeWriterDrawsWhatZxingCanWriteAndRefusesTheRest() throws Exception {
        BarcodeWriter writer = new BarcodeWriter();
        // Entry 7 of formatMap must accept this 13-digit number and give a matrix exactly 200
        // wide.
        BitMatrix matrix = writer.encodeMatrix("6901234567892", BarcodeWriter.formatMap.get(7), 200, 80);
        assertEquals(200, matrix.getWidth());
        Bitmap bitmap = writer.toBitmap(matrix);
        int darkColumn = 0;
        // Row 40, the middle of the 80-high symbol, crosses the bars. The first set module there
        // is where the bitmap must be BLACK, while column 0 lies in the margin and must be WHITE.
        while (!matrix.get(darkColumn, 40)) {
            darkColumn++;
        }
        assertEquals(BarcodeWriter.BLACK, bitmap.getPixel(darkColumn, 40));
        assertEquals(BarcodeWriter.WHITE, bitmap.getPixel(0, 40));
        // Both a format the writer cannot produce and content a format rejects must surface as the
        // checked WriterException.
        assertThrows(WriterException.class, () -> writer.encodeBitmap("x", BarcodeFormat.MAXICODE, 100, 100));
        assertThrows(WriterException.class, () -> writer.encodeMatrix("not digits", BarcodeFormat.EAN_13, 100, 100));
    }

    @Test
    public void multiCodeReaderFindsTwoQrCodesSideBySide() throws Exception {
        BarcodeWriter writer = new BarcodeWriter();
        BitMatrix left = writer.encodeMatrix("LEFT-001", BarcodeFormat.QR_CODE, 150, 150);
        BitMatrix right = writer.encodeMatrix("RIGHT-002", BarcodeFormat.QR_CODE, 150, 150);
        // The codes sit at x 10 to 159 and x 180 to 329, ten dots from the top. That leaves a
        // 20-dot gap the reader must split into two symbols.
        BitMatrix image = new BitMatrix(340, 170);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                if (left.get(x, y)) {
                    image.set(x + 10, y + 10);
                }
                if (right.get(x, y)) {
                    image.set(x + 180, y + 10);
                }
            }
        }
        // Each DetectorResult carries the sampled bits of one symbol, which ZXing's QR Decoder
        // turns into text. A set makes the check independent of the order in which the codes are
        // found.
        DetectorResult[] results = new MultiCodeReader(image).decodeMulti(null);
        Set<String> texts = new HashSet<>();
        for (DetectorResult result : results) {
            texts.add(new Decoder().decode(result.getBits()).getText());
        }
        assertEquals(new HashSet<>(Arrays.asList("LEFT-001", "RIGHT-002")), texts);
    }

    @Test
    public void escPosCommandsGiveThePrinterBytes() {
        Charset gbk = Charset.forName("GBK");
        byte[] qrData = "付款".getBytes(gbk);
        // The low length byte counts the three bytes '1', 'P', '0' plus the data. GBK gives two
        // bytes per character here, so it is 4 + 3 = 7, and the high byte is 0.
        assertArrayEquals(concat(new byte[]{0x1D, '(', 'k', (byte) (qrData.length + 3), 0, '1', 'P', '0'}, qrData),
                EscPosCommands.qrCommand("付款"));
        // Arguments map as (data, type, height, width, HRI position): height 80 goes to GS h,
        // width 3 to GS w and position 2 to GS H. Type 4 becomes 'E', that is 'A' + 4, followed by
        // the length 6 and the data.
        assertArrayEquals(concat(new byte[]{0x1D, 'f', 1, 0x1D, 'H', 2, 0x1D, 'w', 3, 0x1D, 'h', 80, 0x0A},
                        new byte[]{0x1D, 'k', 'E', 6}, "ABC123".getBytes()),
                EscPosCommands.barcodeCommand("ABC123", 4, 80, 3, 2));
        // out-of-range settings fall back to the defaults; type 10 takes decimal digit pairs
        assertArrayEquals(concat(new byte[]{0x1D, 'f', 1, 0x1D, 'H', 0, 0x1D, 'w', 2, 0x1D, 'h', (byte) 162, 0x0A}, new byte[]{10, 99}),
                EscPosCommands.barcodeCommand("1099", 10, 0, 9, 7));
        // In the call above, height 0, width 9 and position 7 fell back to 162, 2 and 0. Type 11
        // is outside the handled types and yields only the line feed.
        assertArrayEquals(new byte[]{0x0A}, EscPosCommands.barcodeCommand("1", 11, 80, 3, 2));
        // textWithQrCommand stores both strings with qrCommand and places headerCommand(false) and
        // headerCommand(true) after them. textCommand instead follows the stored data with the 'Q'
        // function of the same GS ( k command and a line feed.
        assertArrayEquals(concat(EscPosCommands.qrCommand("T"), EscPosCommands.headerCommand(false),
                        EscPosCommands.qrCommand("Q"), EscPosCommands.headerCommand(true)),
                EscPosCommands.textWithQrCommand("T", "Q", 1, 8));
        assertArrayEquals(concat(EscPosCommands.qrCommand("T"), new byte[]{0x1D, '(', 'k', 3, 0, '1', 'Q', '0', 0x0A}),
                EscPosCommands.textCommand("T", 1, 8));
        assertArrayEquals(new byte[]{0x1B, 0x40}, EscPosCommands.initPrinter());
        assertArrayEquals(new byte[]{0x0A, 0x0A, 0x0A}, EscPosCommands.lineFeeds(3));
        assertArrayEquals(new byte[]{0x1B, '3', 40}, EscPosCommands.lineSpacing(40));
        assertArrayEquals(new byte[]{0x1B, '2'}, EscPosCommands.defaultLineSpacing());
        assertArrayEquals(new byte[]{0x1C, '&'}, EscPosCommands.enableChineseMode());
        assertArrayEquals(new byte[]{0x1C, '.'}, EscPosCommands.cancelChineseMode());
        assertArrayEquals(new byte[]{0x1C, 'C', 1}, EscPosCommands.codePage((byte) 1));
        assertArrayEquals(new byte[]{0x1B, 't', 17}, EscPosCommands.characterCodeTable((byte) 17));

        // Ten pixels need two bytes per row, so the header is 2 bytes wide and 2 rows high, low
        // byte first. Pixel (0,0) sets the top bit of the first byte, 0x80, and pixel (9,1) is bit
        // 1 of row 1's second byte, 0x80 >> 1 = 0x40.
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        byte[] raster = {2, 0, 2, 0, (byte) 0x80, 0, 0, 0x40};
        // rasterCommand puts GS v 0 with mode 0 in front of the header and dots.
        // bitmapCommandWithDensity at density 3 returns the header and dots without that prefix.
        assertArrayEquals(concat(new byte[]{0x1D, 'v', '0', 0}, raster), EscPosCommands.rasterCommand(bitmap, 0));
        assertArrayEquals(raster, EscPosCommands.bitmapCommandWithDensity(bitmap, 3));
    }

    @Test
    public void transManagerPrintsQueuedCommandsAndKeepsAFailedTransaction() {
        // The connection type is static, so it is set here, and takePrinted first drains output
        // captured by earlier tests.
        IminPrintUtils.connectType = IminPrintUtils.PrintConnectType.USB.getValue();
        IminPrintUtils.takePrinted();
        List<Integer> results = new ArrayList<>();
        TransManager manager = new TransManager();

        TransCommand bytes = new TransCommand();
        bytes.setData(EscPosCommands.lineFeeds(2));
        Bitmap bitmap = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        TransCommand image = new TransCommand();
        image.setType(TransCommand.TYPE_BITMAP);
        image.setBitmap(bitmap);
        image.setGravity(1);
        manager.transQueue.add(bytes);
        manager.transQueue.add(image);

        // With paper out, the callback gets -1 and the transaction stays in transList, holding
        // both queued commands, for the next handleTrans.
        IminPrintUtils.setPaperOut(true);
        manager.handleTrans(results::add, true);
        assertEquals(Arrays.asList(-1), results);
        assertEquals(1, TransManager.transList.size());

        IminPrintUtils.setPaperOut(false);
        // The retry prints the kept transaction, reports 0x30 and empties transList. Its line
        // feeds and image come out in queue order.
        manager.handleTrans(results::add, true);
        assertEquals(Arrays.asList(-1, 0x30), results);
        assertTrue(TransManager.transList.isEmpty());
        byte[] centre = {0x1D, 0x4C, 0x18, 1}; // (576 - 16) / 2 = 280
        // The black 16x1 bitmap gives a header of 2 bytes by 1 row and two 0xFF bytes. The margin
        // is then reset to 0 so anything printed next starts at the left edge.
        assertArrayEquals(concat(INIT, new byte[]{0x0A, 0x0A}, centre,
                new byte[]{0x1D, 'v', '0', 0, 2, 0, 1, 0, (byte) 0xFF, (byte) 0xFF, 0x1D, 0x4C, 0, 0}),
                IminPrintUtils.takePrinted());

        // over SPI the same transaction goes to the printer through its SPI library
        IminPrintUtils.connectType = IminPrintUtils.PrintConnectType.SPI.getValue();
        // The earlier run emptied transQueue, so this transaction holds only the line feeds, as
        // the captured output shows.
        manager.transQueue.add(bytes);
        manager.handleTrans(results::add, false);
        assertArrayEquals(concat(INIT, new byte[]{0x0A, 0x0A}), IminPrintUtils.takePrinted());
        assertEquals("the first success is not reported when flag is false", 2, results.size());
        // The connection type is static and would otherwise carry SPI into the next test.
        IminPrintUtils.connectType = IminPrintUtils.PrintConnectType.USB.getValue();
    }

    @Test
    public void textAfterARightPlacedImageStartsAtTheLeftEdge() {
        IminPrintUtils.connectType = IminPrintUtils.PrintConnectType.USB.getValue();
        IminPrintUtils.takePrinted();
        TransManager manager = new TransManager();
        Bitmap bitmap = Bitmap.createBitmap(64, 1, Bitmap.Config.ARGB_8888);
        TransCommand image = new TransCommand();
        image.setType(TransCommand.TYPE_BITMAP);
        image.setBitmap(bitmap);
        // Gravity 2 places the 64-dot image away from the left. The last six bytes show the margin
        // reset to 0 before the text, so OK prints from the left edge.
        image.setGravity(2);
        TransCommand text = new TransCommand();
        text.setData(new byte[]{'O', 'K'});
        manager.transQueue.add(image);
        manager.transQueue.add(text);
        // A null callback is accepted, and the result is then not reported.
        manager.handleTrans(null, true);
        byte[] printed = IminPrintUtils.takePrinted();
        assertArrayEquals(new byte[]{0x1D, 0x4C, 0, 0, 'O', 'K'},
                Arrays.copyOfRange(printed, printed.length - 6, printed.length));
    }

    @Test
    public void aFailedTransactionIsKeptWhenAnotherIsSentBeforeItsResultIsHandled() {
        IminPrintUtils.connectType = IminPrintUtils.PrintConnectType.USB.getValue();
        IminPrintUtils.takePrinted();
        TransManager manager = new TransManager();
        TransCommand first = new TransCommand();
        first.setData(new byte[]{'A'});
        TransCommand second = new TransCommand();
        second.setData(new byte[]{'B'});
        manager.transQueue.add(first);
        IminPrintUtils.setPaperOut(true);
        boolean[] resent = {false};
        // On the first failure, the callback queues and sends a second transaction while the first
        // one's result is still being handled. The flag makes this happen only once.
        manager.handleTrans(code -> {
            if (!resent[0]) {
                resent[0] = true;
                manager.transQueue.add(second);
                manager.handleTrans(null, true);
            }
        }, true);
        IminPrintUtils.setPaperOut(false);
        // Once paper is back, both are printed, the failed A before B, each with its own prefix.
        // Neither was lost when B arrived before A's failure had been handled.
        manager.handleTrans(null, true);
        assertArrayEquals(concat(INIT, new byte[]{'A'}, INIT, new byte[]{'B'}), IminPrintUtils.takePrinted());
    }

    @Test
    public void bitmapsThePrinterCannotPlaceStartAtTheLeftEdge() {
        TransManager manager = new TransManager();
        List<Integer> results = new ArrayList<>();
        TransCommand image = new TransCommand();
        image.setType(TransCommand.TYPE_BITMAP);
        image.setBitmap(Bitmap.createBitmap(600, 2, Bitmap.Config.ARGB_8888));
        image.setGravity(1);
        // a serial port that is closed takes no width command
        IminPrintUtils.connectType = IminPrintUtils.PrintConnectType.SERIAL.getValue();
        // On the closed serial port, the 600-dot image still completes with 0x30, and nothing is
        // kept for retry.
        manager.transQueue.add(image);
        manager.handleTrans(results::add, true);
        assertEquals(Arrays.asList(0x30), results);
        assertTrue(TransManager.transList.isEmpty());

        // a 570-dot printer: the bitmap is scaled to 576, wider than the line
        IminPrintUtils.connectType = IminPrintUtils.PrintConnectType.USB.getValue();
        IminPrintUtils.takePrinted();
        // Bitmap width is static, so the finally block restores 576 even if printing throws.
        IminPrintUtils.setBitmapWidth(570);
        try {
            manager.transQueue.add(image);
            manager.handleTrans(results::add, true);
        } finally {
            IminPrintUtils.setBitmapWidth(576);
        }
        // Bytes 3 to 6 come right after the three-byte prefix. The margin there is 0 0 because an
        // image wider than the line cannot be centred.
        assertArrayEquals(new byte[]{0x1D, 0x4C, 0, 0}, Arrays.copyOfRange(IminPrintUtils.takePrinted(), 3, 7));
    }

    @Test(timeout = 20000)
    public void theTransactionThreadWaitsUntilItIsNotified() throws Exception {
        TransManager manager = new TransManager();
        TransCommand bytes = new TransCommand();
        bytes.setData(new byte[]{'C'});
        Trans trans = new Trans();
        trans.setCommands(new LinkedList<>(Arrays.asList(bytes)));
        TransManager.transList.add(trans);
        // running is set by hand so the thread's loop works on the transaction placed in transList
        // above.
        manager.running = true;
        // A Vector is synchronized, and the handler adds from the worker thread while the test
        // reads from its own.
        List<Throwable> errors = new Vector<>();
        Thread thread = new Thread(manager.new TransThread());
        thread.setUncaughtExceptionHandler((t, e) -> errors.add(e));
        thread.start();
        // Notifies up to 100 times, 50 ms apart, for about five seconds, because a single notify
        // could come before the thread begins waiting.
        for (int i = 0; i < 100 && thread.isAlive(); i++) {
            manager.notifyThread();
            thread.join(50);
        }
        // The print queue list is static; clearing it keeps whatever this thread queued out of
        // later tests.
        IminPrintUtils.printQueueList.clear();
        assertFalse(thread.isAlive());
        assertEquals(Arrays.asList(), errors);
    }
}

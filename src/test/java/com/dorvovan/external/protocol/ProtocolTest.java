/*
 * Tests the three frame codecs, the string-escape helpers and the code that receives frames from a
 * serial line. The codec tests form a frame, compare its exact bytes and parse it back. The line
 * tests give ExternalComm or a Subject a scripted CommInterface built by line(). That interface
 * replays preset chunks at most three bytes per read. Every receiver must therefore rebuild frames
 * split across reads, and skip bytes or broken frames that come before an intact one.
 */
package com.dorvovan.external.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvovan.external.ExternalComm;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.ElecSignSubject;
import com.dorvovan.external.comm.MPosSubject;
import com.dorvovan.external.comm.Observer;
import com.dorvovan.external.comm.ZeroOneSubject;
import com.dorvovan.external.utils.Constant;
import com.dorvovan.external.utils.ConvertCode;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Builds a standard frame whose data counts up from zero (0, 1, 2 for length three). Any byte
     * that moves or drops then shows up in the array comparisons.
     */
    private static FrameData frame(byte frameId, int dataLength) {
        FrameData frame = new FrameData();
        frame.header = Constant.FRAMEID_SOH;
        frame.frameId = frameId;
        frame.cmd1 = 0x20;
        frame.data = new byte[dataLength];
        for (int i = 0; i < dataLength; i++) {
            frame.data[i] = (byte) i;
        }
        frame.end = Constant.FRAMEID_ETX;
        return frame;
    }

    @Test
    public void zeroOneFrameFormsAndParsesBack() {
        ZeroOneProtocol protocol = new ZeroOneProtocol();
        byte[] bytes = protocol.form(frame(Constant.FRAMEID_KEY_TEXT, 3));
        // For three data bytes the formed frame is twelve bytes long, nine more than its data. Its
        // end byte is at index 10, the byte the subject test later clears.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 0x12, 0x20, 3, 0, 1, 2, 3, 0x3C}, bytes);
        FrameData parsed = protocol.parse(bytes);
        assertEquals(0x20, parsed.cmd1);
        assertArrayEquals(new byte[]{0, 1, 2}, parsed.data);
        assertEquals(Constant.FRAMEID_ETX, parsed.end);
    }

    @Test
    public void zeroOneExtendedFrameHoldsDataLengthsNearTheBufferSize() {
        ZeroOneProtocol protocol = new ZeroOneProtocol();
        // Lengths 246 to 256 straddle 255, the largest count one unsigned byte holds, so the
        // extended form is checked on both sides of that limit.
        for (int length = 246; length <= 256; length++) {
            byte[] bytes = protocol.form(frame(Constant.FRAMEID_KEY_EXTTEXT, length));
            // Across these lengths an extended frame is ten bytes longer than its data, one more
            // than the standard form. Its end byte sits second to last, at index length + 8.
            assertEquals(length + 10, bytes.length);
            assertEquals(Constant.FRAMEID_ETX, bytes[length + 8]);
            assertEquals(length, protocol.parse(bytes).data.length);
        }
    }

    @Test
    public void elecSignFrameFormsParsesAndRejectsShortFrames() {
        ElecSignProtocol protocol = new ElecSignProtocol();
        ElecSignFrameData frame = new ElecSignFrameData();
        frame.stx = 0x02;
        frame.commandId = 0x31;
        frame.data = new byte[]{0x0A, 0x0B};
        frame.etx = 0x03;
        byte[] bytes = protocol.form(frame);
        // The two bytes after stx hold 4, big-endian, which is the count of commandId, the two
        // data bytes and etx. The last byte, 0x37, is the XOR of every byte from the length on:
        // 0^4^0x31^0x0A^0x0B^0x03.
        assertArrayEquals(new byte[]{2, 0, 4, 0x31, 0x0A, 0x0B, 3, 0x37}, bytes);
        ElecSignFrameData parsed = protocol.parse(bytes);
        assertEquals(0x31, parsed.commandId);
        assertArrayEquals(frame.data, parsed.data);
        assertEquals(0x37, parsed.lrc);
        // parse returns null for a frame cut off after its length, and for one whose length field
        // claims 9 bytes while only 3 follow.
        assertNull(protocol.parse(new byte[]{2, 0, 4}));
        assertNull(protocol.parse(new byte[]{2, 0, 9, 0x31, 0, 3}));
    }

    @Test
    public void convertCodeTurnsChineseIntoEscapesAndBack() {
        String escaped = ConvertCode.utf8ToUnicode("A中");
        assertEquals("A\\u4e2d", escaped);
        assertEquals("A中", ConvertCode.unicodeToUtf8(escaped));
        // usc2ToUtf8 reads each byte pair low byte first, so 0x2d,0x4e gives U+4E2D and 'A',0
        // gives 'A'. A one-byte input yields null.
        assertEquals("中A", ConvertCode.usc2ToUtf8(new byte[]{0x2d, 0x4e, 'A', 0}));
        assertNull(ConvertCode.usc2ToUtf8(new byte[]{1}));
        assertEquals("é語", ConvertCode.unicodeToUtf8(ConvertCode.utf8ToUnicode("é語")));
    }

    /** A line on which the device sends these chunks, read three bytes at most at a time. */
    public static CommInterface line(byte[]... chunks) {
        // Chunks are taken from the front. When a read takes only part of a chunk, the unread tail
        // is pushed back to the front, so bytes keep their order across reads.
        Deque<byte[]> pending = new ArrayDeque<>(Arrays.asList(chunks));
        return new CommInterface() {
            @Override
            public int commOpen() {
                return 0;
            }

            @Override
            public void commClose() {
            }

            @Override
            public int commWrite(byte[] buff, int len) {
                // Writes are reported as fully sent and then dropped; only the read side carries
                // device traffic.
                return len;
            }

            @Override
            public int commRead(byte[] buff, int len) {
                // Once every chunk is used, each read returns 0, so the receiver sees a silent
                // line rather than an error.
                byte[] chunk = pending.poll();
                if (chunk == null) {
                    return 0;
                }
                // n is capped at three and at len, so a twelve-byte frame arrives in four reads of
                // three bytes each.
                int n = Math.min(Math.min(3, len), chunk.length);
                System.arraycopy(chunk, 0, buff, 0, n);
                if (n < chunk.length) {
                    pending.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
                }
                return n;
            }

            @Override
            public void commClearBuffer() {
            }
        };
    }

    @Test
    public void externalCommWaitsForFramesThatComeInPieces() {
        // The reply carries cmd1 0xDB, the command passed to sectionFrameData. The line delivers
        // the seven-byte acknowledgement first and the formed reply after it, both in three-byte
        // pieces. The data bytes 0 to 3 must end up in response.
        FrameData reply = frame(Constant.FRAMEID_KEY_TEXT, 4);
        reply.cmd1 = (byte) 0xDB;
        byte[] ack = {1, 1, 1, 1, 0x13, 0x20, 0x34};
        byte[] response = new byte[4];
        assertEquals(0, new ExternalComm(line(ack, new ZeroOneProtocol().form(reply)))
                .sectionFrameData((byte) 0x12, (byte) 0xDB, new byte[]{4}, response, 2000));
        assertArrayEquals(new byte[]{0, 1, 2, 3}, response);

        // noise on the line holds no frame: the exchanges time out
        byte[] noise = new byte[9];
        Arrays.fill(noise, (byte) 0xFF);
        // After the nine 0xFF bytes the line is silent, and both calls return -3; frameData is
        // bounded by its 300 argument.
        assertEquals(-3, new ExternalComm(line(noise)).frameData((byte) 0x12, (byte) 0xDB, new byte[]{4}, response, 300));
        assertEquals(-3, new ExternalComm(line(noise)).sendExtendFrameData((byte) 0x15, (byte) 0xDD, (byte) 0x22, new byte[8], 1, response));
    }

    @Test
    public void subjectsFindFramesPastStrayBytesAndFramesWithoutTheirEnd() throws Exception {
        ElecSignFrameData sign = new ElecSignFrameData();
        sign.stx = 0x02;
        sign.commandId = 0x31;
        sign.data = new byte[]{0x0A, 0x0B};
        sign.etx = 0x03;
        byte[] signFrame = new ElecSignProtocol().form(sign);
        // Index 6 holds etx in this eight-byte frame. Zeroing it gives a frame with no end, which
        // the subject must pass over before it finds the intact copy.
        byte[] noEnd = signFrame.clone();
        noEnd[6] = 0;
        MPosFrameData mpos = new MPosFrameData();
        mpos.orderNo = 7;
        mpos.data = new byte[]{1, 2};
        byte[] mposFrame = new MPosProtocol().form(mpos);

        BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        // Every frame a subject reports goes into the queue. poll waits up to five seconds and
        // returns null if nothing arrives, which fails the comparison.
        Observer observer = frames::add;
        ElecSignSubject signSubject = new ElecSignSubject(line(new byte[]{0x55}, noEnd, signFrame));
        signSubject.registerObserver(observer);
        assertArrayEquals(signFrame, frames.poll(5, TimeUnit.SECONDS));
        // Each observer is removed before the next subject is built, so only the subject under
        // test feeds the shared queue.
        signSubject.removeObserver(observer);
        MPosSubject mposSubject = new MPosSubject(line(new byte[]{0x55}, mposFrame));
        mposSubject.registerObserver(observer);
        assertArrayEquals(mposFrame, frames.poll(5, TimeUnit.SECONDS));
        mposSubject.removeObserver(observer);
        byte[] zeroOneFrame = new ZeroOneProtocol().form(frame(Constant.FRAMEID_KEY_TEXT, 3));
        byte[] zeroOneNoEnd = zeroOneFrame.clone();
        // Index 10 is the end byte of a zero-one frame with three data bytes, as the layout
        // asserted earlier shows.
        zeroOneNoEnd[10] = 0;
        ZeroOneSubject zeroOneSubject = new ZeroOneSubject(line(zeroOneNoEnd, zeroOneFrame));
        zeroOneSubject.registerObserver(observer);
        assertArrayEquals(zeroOneFrame, frames.poll(5, TimeUnit.SECONDS));
        zeroOneSubject.removeObserver(observer);
    }
}

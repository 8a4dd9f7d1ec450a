/*
 * Unit tests of LogUtils message formatting, ByteUtils hex and integer conversions, and TlvUtils
 * building and searching TLV hex strings. The log output is read back from Robolectric's
 * ShadowLog.
 */
package com.dorvovan.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies android.util.Log, and ShadowLog keeps its lines for lastLog to read.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** The message of the last log line, less its "[line:N] - " prefix. */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg.matches("\\[line:\\d+] - .*"));
        // For "[line:42] - sn=A1" the text after "] - " is "sn=A1".
        return msg.substring(msg.indexOf("] - ") + 4);
    }

    @Test
    public void logUtilsFormatsThroughMessageFormatterWhenDebugIsOn() {
        LogUtils.setDebugEnable(true);
        LogUtils.debug("sn={} data={}", "A1", new byte[]{1, 2});
        assertEquals("sn=A1 data=[1, 2]", lastLog());
        // The tag is "Sdk_" followed by the file name of the calling class.
        assertEquals("Sdk_CommonUtilsTest.java", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).tag);
        // a pattern without placeholders keeps its text
        LogUtils.error("no placeholder", 1);
        assertEquals("no placeholder", lastLog());
        // an escaped placeholder stays literal and the argument fills the next one
        LogUtils.info("a\\{}b{}", 7);
        assertEquals("a{}b7", lastLog());
        LogUtils.setDebugEnable(false);
    }

    @Test
    public void hexAndNumberConversions() {
        byte[] data = {0x00, (byte) 0xAB, 0x7F};
        assertEquals("00ab7f", ByteUtils.byteArray2HexString(data));
        assertEquals("00 ab 7f", ByteUtils.byteArray2HexStringWithSpace(data));
        assertArrayEquals(data, ByteUtils.hexString2ByteArray("00AB7F"));
        assertNull(ByteUtils.byteArray2HexString(null));
        assertNull(ByteUtils.hexString2ByteArray(null));
        // Conversion stops at the first zero byte, so the 'x' after it is dropped.
        assertEquals("N5", ByteUtils.asciiByteArray2String(new byte[]{'N', '5', 0, 'x'}));
        assertArrayEquals(new byte[]{0, 0, 1, 2}, ByteUtils.intToBytes2(0x102));
        assertArrayEquals(new byte[]{2, 1, 0, 0}, ByteUtils.int2ByteArray(0x102));
        assertArrayEquals(new byte[]{1, 2}, ByteUtils.short2ByteArrayHigh((short) 0x102));
        // The high byte comes first and the low byte is taken unsigned, so 0x01 and 0xFF give
        // 0x1FF.
        assertEquals(0x1FF, ByteUtils.byte2int((byte) 1, (byte) 0xFF));
        assertEquals("10000001", ByteUtils.byte2BinaryString((byte) 0x81));
        assertArrayEquals(new byte[]{3, 0}, ByteUtils.xor8(new byte[]{1, 2}, new byte[]{2, 2}));
        // Arrays of different lengths give null.
        assertNull(ByteUtils.xor8(new byte[]{1}, new byte[]{1, 2}));
    }

    @Test
    public void tlvBuildsAndDecodesTwoByteTagsAndLongLengths() {
        byte[] longValue = new byte[200];
        Arrays.fill(longValue, (byte) 0x11);
        String tlv = ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9f06", new byte[]{(byte) 0xA0, 0, 0, 0, 3}))
                + ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df01", longValue))
                + ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9F06", new byte[]{1}));
        // The tag 9f06, the length 05, then the five value bytes, which make 16 hex characters.
        assertEquals("9f0605a000000003", tlv.substring(0, 16));
        // A length of 200 is over 127, so it takes the long form 81 c8: one length byte follows,
        // and 0xC8 is 200.
        assertEquals("df0181c8", tlv.substring(16, 24));
        // The tag matches in either case, and every occurrence comes back in order.
        assertEquals(Arrays.asList("a000000003", "01"), TlvUtils.decodingTLV(tlv, "9F06"));
        // The 200 value bytes come back as 400 hex characters.
        assertEquals(400, TlvUtils.decodingTLV(tlv, "df01").get(0).length());
        // A tag that is absent gives an empty list, not null.
        assertEquals(0, TlvUtils.decodingTLV(tlv, "9f09").size());
    }
}

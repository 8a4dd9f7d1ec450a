package com.dorvovan.external.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvovan.external.utils.Constant;
import com.dorvovan.external.utils.ConvertCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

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
        assertArrayEquals(new byte[]{1, 1, 1, 1, 0x12, 0x20, 3, 0, 1, 2, 3, 0x3C}, bytes);
        FrameData parsed = protocol.parse(bytes);
        assertEquals(0x20, parsed.cmd1);
        assertArrayEquals(new byte[]{0, 1, 2}, parsed.data);
    }

    @Test
    public void zeroOneExtendedFrameHoldsDataLengthsNearTheBufferSize() {
        ZeroOneProtocol protocol = new ZeroOneProtocol();
        for (int length = 246; length <= 256; length++) {
            byte[] bytes = protocol.form(frame(Constant.FRAMEID_KEY_EXTTEXT, length));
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
        assertArrayEquals(new byte[]{2, 0, 4, 0x31, 0x0A, 0x0B, 3, 0x37}, bytes);
        ElecSignFrameData parsed = protocol.parse(bytes);
        assertEquals(0x31, parsed.commandId);
        assertArrayEquals(frame.data, parsed.data);
        assertEquals(0x37, parsed.lrc);
        assertNull(protocol.parse(new byte[]{2, 0, 4}));
        assertNull(protocol.parse(new byte[]{2, 0, 9, 0x31, 0, 3}));
    }

    @Test
    public void convertCodeTurnsChineseIntoEscapesAndBack() {
        String escaped = ConvertCode.utf8ToUnicode("A中");
        assertEquals("A\\u4e2d", escaped);
        assertEquals("A中", ConvertCode.unicodeToUtf8(escaped));
        assertEquals("中A", ConvertCode.usc2ToUtf8(new byte[]{0x2d, 0x4e, 'A', 0}));
        assertNull(ConvertCode.usc2ToUtf8(new byte[]{1}));
    }
}

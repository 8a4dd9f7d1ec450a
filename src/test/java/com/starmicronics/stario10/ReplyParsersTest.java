/*
 * Feeds hand-built reply bytes to each reply parser and checks the three outcomes of parse:
 * Success with the range of bytes it consumed, Incomplete when the given length stops short of a
 * full reply, and Failure for a malformed one. Each parser is used as parse first, then its
 * getters, and a getter on a parser that has not parsed is expected to throw
 * StarIO10UnknownException. The bytes and join helpers build short replies as List<Byte>, while
 * nicReply, field and list assemble the long network-interface reply from fixed-width fields and
 * length-prefixed blocks.
 */
package com.starmicronics.stario10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.starmicronics.stario10.command.TextArea;
import com.starmicronics.stario10.commandparser.AreaTextParser;
import com.starmicronics.stario10.commandparser.CombinedStatusParser;
import com.starmicronics.stario10.commandparser.EtbCounterParser;
import com.starmicronics.stario10.commandparser.FlagStatusParser;
import com.starmicronics.stario10.commandparser.FlagStatusParser2;
import com.starmicronics.stario10.commandparser.NicInfoParser;
import com.starmicronics.stario10.commandparser.ParseResult;
import com.starmicronics.stario10.commandparser.ParseStatus;
import com.starmicronics.stario10.commandparser.StatusParser;
import com.starmicronics.stario10.printerinformation.StarNicInformation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {

    /**
     * Takes ints so values above 0x7F can be written plainly; the cast wraps them, so 0xC8 is
     * stored as -56. The result is a mutable ArrayList, which the area-text test appends to.
     */
    private static List<Byte> bytes(int... values) {
        List<Byte> list = new ArrayList<>();
        for (int value : values) {
            list.add((byte) value);
        }
        return list;
    }

    /**
     * Copies first before appending, so neither argument changes; the combined-status test reuses
     * etb1 in two joins.
     */
    private static List<Byte> join(List<Byte> first, List<Byte> second) {
        List<Byte> list = new ArrayList<>(first);
        list.addAll(second);
        return list;
    }

    @Test
    public void statusParserReadsTheFourStatusBytes() {
        StatusParser parser = new StatusParser();
        // N1 drawer + error, N2 cover open, N3 cutter error, N4 paper empty
        List<Byte> reply = bytes(0x1C, 0x14, 0x18, 0x52);
        // The second argument is how many bytes of the list count as received; with all 4 counted
        // the whole reply is consumed, so the range's upper bound is 4.
        ParseResult result = parser.parse(reply, 4);
        assertEquals(ParseStatus.Success, result.getStatus());
        assertEquals(Integer.valueOf(4), result.getRange().getUpper());
        StarPrinterStatus status = parser.getStatus();
        assertTrue(status.getDrawerOpenCloseSignal());
        assertTrue(status.getHasError());
        assertTrue(status.getCoverOpen());
        assertTrue(status.getDetailInternal().getCutterError());
        assertTrue(status.getPaperEmpty());
        assertFalse(status.getPaperNearEmpty());

        // Only 2 of the 4 status bytes are counted, so the parser must wait rather than fail.
        assertEquals(ParseStatus.Incomplete, new StatusParser().parse(reply, 2).getStatus());
        // Four bytes with a different first byte are enough to judge, and they give Failure, not
        // Incomplete.
        assertEquals(ParseStatus.Failure, new StatusParser().parse(bytes(0x11, 0x10, 0x10, 0x10), 4).getStatus());
        assertThrows(StarIO10UnknownException.class, () -> new StatusParser().getStatus());
    }

    @Test
    public void unrecoverableErrorComesFromN2OrN3() {
        // Each case uses a fresh parser and differs from the all-0x10 baseline in only the second
        // or only the third byte, so either byte alone sets the unrecoverable flag.
        StatusParser n2Only = new StatusParser();
        n2Only.parse(bytes(0x10, 0x50, 0x10, 0x10), 4);
        assertTrue(n2Only.getStatus().getDetailInternal().getUnrecoverableError());
        StatusParser n3Only = new StatusParser();
        n3Only.parse(bytes(0x10, 0x10, 0x30, 0x10), 4);
        assertTrue(n3Only.getStatus().getDetailInternal().getUnrecoverableError());
        StatusParser none = new StatusParser();
        none.parse(bytes(0x10, 0x10, 0x10, 0x10), 4);
        assertFalse(none.getStatus().getDetailInternal().getUnrecoverableError());
    }

    @Test
    public void etbCounterIsFoundAnywhereInTheBuffer() {
        EtbCounterParser parser = new EtbCounterParser();
        // A stray 0x55 comes before the counter, so a lower bound of 1 shows the parser searches
        // forward instead of requiring the match at index 0.
        List<Byte> reply = bytes(0x55, 0x1B, 0x1D, 0x03, 0x01, 0x00, 0x00, 0xC8, 0x00);
        ParseResult result = parser.parse(reply, reply.size());
        assertEquals(ParseStatus.Success, result.getStatus());
        assertEquals(Integer.valueOf(1), result.getRange().getLower());
        // The expected 200 shows 0xC8 is read as unsigned, not as the byte's signed -56.
        assertEquals(200, parser.getEtbCounter());
        // The first 7 bytes stop two bytes short of the match's end; the same parser, already
        // successful once, then reports Incomplete.
        assertEquals(ParseStatus.Incomplete, parser.parse(reply.subList(0, 7), 7).getStatus());
        // This differs from etb1's pattern in the fourth byte, 0x02, and eight bytes from index 0
        // then give Incomplete rather than Success.
        assertEquals(ParseStatus.Incomplete, new EtbCounterParser().parse(bytes(0x1B, 0x1D, 0x03, 0x02, 0, 0, 5, 0), 8).getStatus());
    }

    @Test
    public void combinedStatusTakesTheCountersOutAroundTheStatus() {
        List<Byte> etb1 = bytes(0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00, 0x07, 0x00);
        List<Byte> etb2 = bytes(0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00, 0x08, 0x00);
        List<Byte> status = bytes(0x18, 0x10, 0x10, 0x18);
        // The reply is counter, status, counter; the asserted counter of 8 comes from etb2, so the
        // later counter is the one kept.
        List<Byte> reply = join(join(etb1, status), etb2);
        CombinedStatusParser parser = new CombinedStatusParser();
        assertEquals(ParseStatus.Success, parser.parse(reply, reply.size()).getStatus());
        StarPrinterStatus parsed = parser.getStatusWithEtbCounter();
        assertTrue(parsed.getHasError());
        assertTrue(parsed.getPaperNearEmpty());
        assertEquals(Integer.valueOf(8), parsed.getDetailInternal().getEtbCounter());

        CombinedStatusParser partial = new CombinedStatusParser();
        // The counter is complete but only two status bytes follow, which must give Incomplete.
        List<Byte> half = join(etb1, bytes(0x18, 0x10));
        assertEquals(ParseStatus.Incomplete, partial.parse(half, half.size()).getStatus());
    }

    @Test
    public void flagStatusParsersReadBothFlags() {
        FlagStatusParser parser = new FlagStatusParser();
        // A leading 0x00 precedes the command; the lower bound of 1 shows it is skipped.
        List<Byte> reply = bytes(0x00, 0x1B, 0x1E, 'B', 'A', 0x02);
        ParseResult result = parser.parse(reply, reply.size());
        assertEquals(ParseStatus.Success, result.getStatus());
        assertEquals(Integer.valueOf(1), result.getRange().getLower());
        assertFalse(parser.getFlagOne());
        assertTrue(parser.getFlagTwo());
        // The command bytes are the four header bytes only, without the skipped 0x00 and without
        // the flag byte.
        assertArrayEquals(new Byte[]{0x1B, 0x1E, 'B', 'A'}, parser.getCommandBytes().toArray(new Byte[0]));
        // FlagStatusParser2 succeeds on these same five bytes below, so the two parsers read this
        // header differently.
        assertEquals(ParseStatus.Incomplete, new FlagStatusParser().parse(bytes(0x1B, 0x1E, 'B', '1', 1), 5).getStatus());
        assertThrows(StarIO10UnknownException.class, () -> new FlagStatusParser().getFlagOne());

        FlagStatusParser2 parser2 = new FlagStatusParser2();
        assertEquals(ParseStatus.Success, parser2.parse(bytes(0x1B, 0x1E, 'B', '1', 0x01), 5).getStatus());
        assertTrue(parser2.getFirstFlag());
        assertFalse(parser2.getSecondFlag());
        assertEquals(ParseStatus.Incomplete, new FlagStatusParser2().parse(bytes(0x1B, 0x1E, 'B', '1'), 4).getStatus());
    }

    @Test
    public void areaTextParserReadsTheTextOrTheFailureFlag() {
        AreaTextParser parser = new AreaTextParser(TextArea.Area2, "logo");
        byte[] text = "店名 Shop".getBytes(StandardCharsets.UTF_8);
        // The length byte counts the bytes that follow: the '1' plus the UTF-8 text, which is 11
        // bytes (two 3-byte characters, a space and four letters), so it is 12.
        List<Byte> reply = bytes(0x1B, 0x1D, 0x29, 0x32, text.length + 1, 0, 0, 0, '1');
        for (byte b : text) {
            reply.add(b);
        }
        // One byte short gives Incomplete, and the same parser then succeeds on the full length,
        // so an Incomplete parse leaves it reusable.
        assertEquals(ParseStatus.Incomplete, parser.parse(reply, reply.size() - 1).getStatus());
        assertEquals(ParseStatus.Success, parser.parse(reply, reply.size()).getStatus());
        assertEquals("店名 Shop", parser.getText());
        // A '0' where the '1' stood, with length 1, gives Failure; a null second constructor
        // argument is accepted.
        assertEquals(ParseStatus.Failure, new AreaTextParser(TextArea.Area2, null).parse(bytes(0x1B, 0x1D, 0x29, 0x32, 1, 0, 0, 0, '0'), 9).getStatus());
        // A reply built for Area2 never completes a parser made for Area1, even at full length.
        assertEquals(ParseStatus.Incomplete, new AreaTextParser(TextArea.Area1, null).parse(reply, reply.size()).getStatus());
    }

    /** A network-interface reply: STR_BCAST header with version and length, then four blocks. */
    private static byte[] nicReply(String model, boolean withDetail) {
        // The basic block is a 16-byte name, three 8-byte text fields, a 2-byte field read as IP
        // version 4, 10 bytes whose first six form the MAC string, 4 address bytes, a 16-byte text
        // field and 8 more address bytes; it totals 80 bytes.
        ByteArrayOutputStream basic = new ByteArrayOutputStream();
        field(basic, "TSP-LAN", 16);
        field(basic, "2.1", 8);
        field(basic, "1.0", 8);
        field(basic, "A", 8);
        field(basic, "4", 2);
        basic.write(new byte[]{0x00, 0x11, 0x62, 0x0A, 0x0B, (byte) 0xFC, 0, 0, 0, 0}, 0, 10);
        basic.write(new byte[]{(byte) 192, (byte) 168, 1, 50}, 0, 4);
        field(basic, "static", 16);
        basic.write(new byte[]{(byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 1, 1}, 0, 8);
        // The config block totals 20 bytes and the device block below 160; the model is the
        // 64-byte third field of the device block.
        ByteArrayOutputStream config = new ByteArrayOutputStream();
        field(config, "0", 2);
        config.write(new byte[]{(byte) 192, (byte) 168, 1, 50, (byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 1, 1}, 0, 12);
        field(config, "1", 2);
        field(config, "1", 2);
        field(config, "0", 2);
        ByteArrayOutputStream device = new ByteArrayOutputStream();
        field(device, "Star", 32);
        field(device, "StarPRNT", 32);
        field(device, model, 64);
        field(device, "Printer", 32);
        ByteArrayOutputStream host = new ByteArrayOutputStream();
        field(host, "shop-printer", 64);
        // 0x23 0x8C read big-endian is 0x238C = 9100, the asserted used port; the next four bytes
        // form the used IP address.
        host.write(new byte[]{0x23, (byte) 0x8C, 10, 0, 0, 9}, 0, 6);
        host.write(new byte[32], 0, 32);
        // Only with withDetail are a 64-byte detail name and a 32-byte serial appended, making the
        // host block 198 bytes instead of 102.
        if (withDetail) {
            field(host, "TSP143IIIW", 64);
            field(host, "SN0042", 32);
        }
        byte[][] blocks = {basic.toByteArray(), config.toByteArray(), device.toByteArray(), host.toByteArray()};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is this 24-byte string, a 2-byte total and four 2-byte offsets, so the first
        // block starts at 24 + 2 + 8 = 34.
        field(out, "STR_BCAST RS1.0.0", 24);
        // The total counts the 34 header bytes plus each block with its 2-byte length prefix, so
        // it equals the whole reply length: 500 with detail, 404 without.
        int total = 34;
        for (byte[] block : blocks) {
            total += block.length + 2;
        }
        // write(int) keeps only the low 8 bits, so these two calls emit the value big-endian.
        out.write(total >> 8);
        out.write(total);
        // Each offset points at a block's length prefix and advances by that block's length plus
        // 2.
        int offset = 34;
        for (byte[] block : blocks) {
            out.write(offset >> 8);
            out.write(offset);
            offset += block.length + 2;
        }
        for (byte[] block : blocks) {
            out.write((block.length + 2) >> 8);
            out.write(block.length + 2);
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    private static void field(ByteArrayOutputStream out, String text, int size) {
        // Arrays.copyOf zero-pads a short string and cuts a long one, so every field is exactly
        // size bytes.
        out.write(Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), size), 0, size);
    }

    private static List<Byte> list(byte[] data) {
        List<Byte> list = new ArrayList<>();
        for (byte b : data) {
            list.add(b);
        }
        return list;
    }

    @Test
    public void nicInformationParserReadsEveryBlock() {
        byte[] reply = nicReply("TSP100IIIW", true);
        NicInfoParser parser = new NicInfoParser();
        ParseResult result = parser.parse(list(reply), reply.length);
        assertEquals(ParseStatus.Success, result.getStatus());
        assertEquals(Integer.valueOf(reply.length), result.getRange().getUpper());
        StarNicInformation info = parser.getInformation();
        // The version is the part of the header string after RS.
        assertEquals("1.0.0", info.getResponseVersion());
        assertEquals("TSP-LAN", info.getName());
        assertEquals("00:11:62:0A:0B:FC", info.getMacAddress());
        assertEquals("192.168.1.50", info.getIpAddress());
        assertEquals("192.168.1.1", info.getGateway());
        assertEquals(Integer.valueOf(4), info.getIpVersion());
        assertEquals(Boolean.TRUE, info.getConfigPrint());
        assertEquals(Boolean.FALSE, info.getDhcp());
        assertEquals(Boolean.TRUE, info.getMultiSession());
        assertEquals("TSP100IIIW", info.getDeviceModel());
        assertEquals(Integer.valueOf(9100), info.getUsedPort());
        assertEquals("10.0.0.9", info.getUsedIPAddress());
        assertEquals("SN0042", info.getProductSerialNumber());
    }

    @Test
    public void nicInformationParserWaitsAndFails() {
        byte[] reply = nicReply("TSP100IIIW", true);
        // 301 is the 34-byte header plus the basic, config and device blocks with their prefixes
        // (82 + 22 + 162), which is 300, plus one byte of the host block's prefix, so the parser
        // must wait.
        assertEquals(ParseStatus.Incomplete, new NicInfoParser().parse(list(reply), 301).getStatus());
        assertEquals(ParseStatus.Incomplete, new NicInfoParser().parse(list(reply), reply.length - 1).getStatus());
        // a model it does not name needs the detailed name, which this reply has not reached yet
        byte[] unnamed = nicReply("", false);
        assertEquals(ParseStatus.Incomplete, new NicInfoParser().parse(list(unnamed), unnamed.length).getStatus());
        byte[] named = nicReply("TSP100IIIW", false);
        NicInfoParser parser = new NicInfoParser();
        assertEquals(ParseStatus.Success, parser.parse(list(named), named.length).getStatus());
        // With a named model and no detail fields the parse succeeds and the detail name stays
        // null.
        assertNull(parser.getInformation().getNameDetail());
        // a block offset past the reply
        byte[] broken = nicReply("TSP100IIIW", true);
        // Index 26 is the high byte of the first block offset, after the 24-byte string and 2-byte
        // total, so 0x7F makes it at least 0x7F00 = 32512, far past the 500-byte reply.
        broken[26] = 0x7F;
        assertEquals(ParseStatus.Failure, new NicInfoParser().parse(list(broken), broken.length).getStatus());
        assertThrows(StarIO10UnknownException.class, () -> new NicInfoParser().getInformation());
    }
}

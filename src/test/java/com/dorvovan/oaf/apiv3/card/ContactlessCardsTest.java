/*
 * Drives each contactless card handler of the shared device engine against card objects that
 * Ddi.putInField places in the reader's field. Each test first checks how its handler fails with
 * an empty field. It then inserts a card and works through authentication, reads and writes, value
 * operations and protection settings, asserting return codes and bytes. The field is emptied after
 * every test, so no card carries over. Within one test, several handlers may act on the same
 * inserted card.
 */
package com.dorvovan.oaf.apiv3.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.card.mifare.AuthEntity;
import com.dorvovan.oaf.apiv3.card.mifare.BlockEntity;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardOperTypeEnum;
import com.dorvovan.oaf.apiv3.card.mifare.M1KeyTypeEnum;
import com.dorvovan.libcards.Iso15693Tag;
import com.dorvovan.libcards.MifarePlusCard;
import com.dorvovan.libcards.NtagCard;
import com.dorvovan.oaf.apiv3.card.mifare.M1PlusCardHandler;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler;
import com.dorvovan.oaf.apiv3.card.ntag.NTAGCardHandler;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightCCardHandler;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightEV1CardHandler;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.MifareClassicCard;
import com.obmelio.ddiinterface.UltralightCCard;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactlessCardsTest {

    private final DeviceEngine engine = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication());

    @After
    public void emptyTheField() {
        Ddi.putInField(null);
    }

    /**
     * uid is the string readUid returns; key is the six key bytes.
     */
    private static AuthEntity auth(String uid, int block, M1KeyTypeEnum type, byte[] key) {
        AuthEntity auth = new AuthEntity();
        auth.setUid(uid);
        auth.setBlkNo(block);
        auth.setKeyType(type);
        auth.setPwd(key);
        return auth;
    }

    private static BlockEntity block(int no) {
        BlockEntity block = new BlockEntity();
        block.setBlkNo(no);
        return block;
    }

    @Test
    public void mifareClassicBlocksAndValues() {
        M1CardHandler m1 = engine.getM1CardHandler();
        // With no card present, readUid gives null and block access fails with -4.
        assertNull(m1.readUid());
        assertEquals(-4, m1.readBlock(block(4)));
        Ddi.putInField(new MifareClassicCard(new byte[]{0x11, 0x22, 0x33, 0x44}));

        String uid = m1.readUid();
        // The UID bytes come back as hex digits with no separators.
        assertEquals("11223344", uid);
        // Six 0xFF bytes, written as -1 in signed Java bytes, are the key this card accepts. The
        // new byte[6] key is refused with -10301 and leaves block 4 unreadable.
        byte[] transportKey = {-1, -1, -1, -1, -1, -1};
        assertEquals(-10301, m1.authority(auth(uid, 4, M1KeyTypeEnum.KEYTYPE_A, new byte[6])));
        assertEquals(-1, m1.readBlock(block(4)));
        assertEquals(0, m1.authority(auth(uid, 4, M1KeyTypeEnum.KEYTYPE_A, transportKey)));

        BlockEntity data = block(4);
        // The string is exactly 16 ASCII bytes, one MIFARE Classic block.
        data.setBlkData("receipt 00000042".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0, m1.writeBlock(data));
        BlockEntity read = block(4);
        assertEquals(0, m1.readBlock(read));
        assertEquals("receipt 00000042", new String(read.getBlkData(), StandardCharsets.US_ASCII));

        // Block 5 starts as the value 1000. Decrementing it by 250 and backing it up to block 6
        // puts 750 in block 6, so the backup copies the changed value.
        BlockEntity value = block(5);
        value.setBlkValue(1000);
        assertEquals(0, m1.writeBlockValue(value));
        BlockEntity change = block(5);
        change.setOperType(M1CardOperTypeEnum.DECREMENT);
        change.setBlkValue(250);
        assertEquals(0, m1.operateBlock(change));
        change.setOperType(M1CardOperTypeEnum.BACKUP);
        change.setDesBlkNo(6);
        assertEquals(0, m1.operateBlock(change));
        BlockEntity copy = block(6);
        assertEquals(0, m1.readBlockValue(copy));
        assertEquals(750, copy.getBlkValue());
        // Block 4 holds plain data, not a value, so reading it as a value fails. Block 8 lies
        // outside sector 1 (blocks 4 to 7), which is the only sector authenticated.
        assertEquals(-1, m1.readBlockValue(block(4)));
        assertEquals(-1, m1.readBlock(block(8)));
    }

    @Test
    public void ultralightCNeedsItsKeyPastAuth0() {
        UltralightCCardHandler ulc = engine.getUltralightCCardHandler();
        // Authentication with no card fails with -4.
        assertEquals(-4, ulc.authority(new byte[16]));
        Ddi.putInField(new UltralightCCard(new byte[]{0x04, 0x51, 0x2A, 0x10, 0x22, 0x33, 0x44}));

        assertEquals(0, ulc.writeBlock((byte) 4, new byte[]{1, 2, 3, 4}));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOf(ulc.readBlock((byte) 4), 4));
        // Raw commands go straight to the card. 0xA2 writes page 5 and answers with the single
        // acknowledge byte 0x0A. 0x30 reads four pages from page 4, so bytes 4 to 7 are page 5.
        assertArrayEquals(new byte[]{0x0A}, ulc.exchangeCmd(new byte[]{(byte) 0xA2, 5, 9, 9, 9, 9}));
        assertArrayEquals(new byte[]{9, 9, 9, 9}, Arrays.copyOfRange(ulc.exchangeCmd(new byte[]{0x30, 4}), 4, 8));

        // protect from page 8 on
        assertEquals(0, ulc.writeBlock((byte) 42, new byte[]{8, 0, 0, 0}));
        // Once page 42 holds 8, page 8 reads as null and writes to it fail until authentication.
        assertNull(ulc.readBlock((byte) 8));
        // A wrong key gives -1. Only the card's own 16-byte key passes, after which a read returns
        // 16 bytes, four pages.
        assertEquals(-1, ulc.authority("WRONGKEYWRONGKEY".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(-1, ulc.writeBlock((byte) 8, new byte[4]));
        assertEquals(0, ulc.authority("BREAKMEIFYOUCAN!".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(16, ulc.readBlock((byte) 8).length);
        // An eight-byte key is refused with -2 for its length.
        assertEquals(-2, ulc.authority(new byte[8]));
    }

    @Test
    public void ntagAndUltralightEv1TagsThroughTheCardLibrary() {
        NTAGCardHandler ntag = engine.getNTAGCardHandler();
        assertNull(ntag.getCardVersion());
        Ddi.putInField(new NtagCard(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}));

        // The eight version bytes come from the NtagCard inserted above.
        assertArrayEquals(new byte[]{0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03}, ntag.getCardVersion());
        assertEquals(0, ntag.write((byte) 4, new byte[]{'N', 'D', 'E', 'F'}, false));
        // Page 1 refuses writes with -1, while page 4 accepts user data.
        assertEquals(-1, ntag.write((byte) 1, new byte[4], false));
        assertArrayEquals("NDEF".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(ntag.read((byte) 4), 4));
        // fastRead includes both end pages. Pages 4 to 5 give 8 bytes, and 0 to 44 give 45 pages
        // of 4 bytes each, 180 in all.
        assertEquals(8, ntag.fastRead((byte) 4, (byte) 5).length);
        assertEquals("the whole tag in one read", 45 * 4, ntag.fastRead((byte) 0, (byte) 44).length);
        assertEquals(32, ntag.readSIG().length);
        assertArrayEquals("NDEF".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(ntag.exchangeCmd(new byte[]{0x30, 4}), 4));

        // protect from page 4 on: writes need the password
        assertEquals(0, ntag.write((byte) 0x29, new byte[]{0, 0, 0, 4}, false));
        // With page 0x29 set as above, a plain write to page 4 is refused. A wrong password gives
        // -1, and four 0xFF bytes unlock the tag. The write that then passes is sent with the last
        // argument true.
        assertEquals(-1, ntag.write((byte) 4, new byte[4], false));
        assertEquals(-1, ntag.authority(new byte[]{1, 2, 3, 4}));
        assertEquals(0, ntag.authority(new byte[]{-1, -1, -1, -1}));
        assertEquals(0, ntag.write((byte) 4, new byte[4], true));

        // The EV1 handler works on the same NtagCard still in the field.
        UltralightEV1CardHandler ev1 = engine.getUltralightEV1CardHandler();
        // Counter 0 rises by 5 and then by 7, and reads back as 12 in three bytes, low byte first
        // like the increments. Counter 3 is rejected.
        assertEquals(0, ev1.increaseCNT((byte) 0, new byte[]{5, 0, 0, 0}));
        assertEquals(0, ev1.increaseCNT((byte) 0, new byte[]{7, 0, 0, 0}));
        assertArrayEquals(new byte[]{12, 0, 0}, ev1.readCNT((byte) 0));
        assertEquals(0, ev1.checkTearingEvent((byte) 0));
        assertEquals(-1, ev1.increaseCNT((byte) 3, new byte[]{1, 0, 0, 0}));
        assertEquals(45 * 4, ev1.fastRead((byte) 0, (byte) 44).length);
    }

    @Test
    public void mifarePlusPersonalisedThenUsedWithItsKeys() {
        M1PlusCardHandler mfp = engine.getM1PlusCardHandler();
        // With no card, MPInit fails with -1 and active reports false. With a card, MPInit refuses
        // 2 with -2 and accepts 3.
        assertEquals(-1, mfp.MPInit(3));
        assertFalse(mfp.active());
        byte[] uid = {0x04, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60};
        Ddi.putInField(new MifarePlusCard(uid));
        assertTrue(mfp.active());
        assertEquals(-2, mfp.MPInit(2));
        assertEquals(0, mfp.MPInit(3));

        byte[] keyA = new byte[16];
        Arrays.fill(keyA, (byte) 0x2A);
        byte[] keyB = new byte[16];
        Arrays.fill(keyB, (byte) 0x2B);
        // The 16-byte key A goes to address 0x4002 and key B to 0x4003. Neither works for
        // authentication until MPCommitPersonal(3) succeeds, and after the commit further
        // personalisation writes fail.
        assertEquals(0, mfp.MPWritePersonal((short) 0x4002, keyA));
        assertEquals(0, mfp.MPWritePersonal((short) 0x4003, keyB));
        assertEquals(-1, mfp.MPAuthFirst((short) 0x4002, keyA, 0));
        assertEquals(-2, mfp.MPCommitPersonal(2));
        assertEquals(0, mfp.MPCommitPersonal(3));
        assertEquals(-1, mfp.MPWritePersonal((short) 0x4002, new byte[16]));

        // Address 0x4002 holds key A, so key B fails there. Key A opens the sector that holds
        // block 4.
        assertEquals(-1, mfp.MPAuthFirst((short) 0x4002, keyB, 0));
        assertEquals(0, mfp.MPAuthFirst((short) 0x4002, keyA, 0));
        byte[] data = "Mifare Plus blk4".getBytes(StandardCharsets.US_ASCII);
        // The data is 16 ASCII bytes, one block.
        assertEquals(0, mfp.MPWrite((short) 4, 0, 0, 0, data));
        assertArrayEquals(data, mfp.MPRead((short) 4, 1, 0, 0, 0));
        assertNull("key B was not authenticated", mfp.MPRead((short) 4, 1, 1, 0, 0));
        assertNull("block 8 is in another sector", mfp.MPRead((short) 8, 1, 0, 0, 0));
        // Key B is added to the session opened by MPAuthFirst, and after that the value writes
        // succeed.
        assertEquals(0, mfp.MPAuthNonFirst((short) 0x4003, keyB));
        assertEquals(0, mfp.MPWriteValue((short) 5, 100));
        // Increment and decrement only fill the transfer buffer. 100 + 50 shows up in block 5
        // after MPTransfer, and 150 - 30 = 120 is transferred into block 6.
        assertEquals(0, mfp.MPIncValue((short) 5, 50, 1, 0));
        assertEquals("the increment waits in the transfer buffer", 100, mfp.MPReadValue((short) 5));
        assertEquals(0, mfp.MPTransfer((short) 5, 0));
        assertEquals(150, mfp.MPReadValue((short) 5));
        assertEquals(0, mfp.MPDecValue((short) 5, 30, 1, 0));
        assertEquals(0, mfp.MPTransfer((short) 6, 0));
        assertEquals(120, mfp.MPReadValue((short) 6));
        // Block 4 holds data, not a value, so decrementing it fails.
        assertEquals(-1, mfp.MPDecValue((short) 4, 1, 1, 0));

        // MPResetAuth ends the session: reads with key B return null, and MPAuthNonFirst fails
        // with no first authentication left.
        assertEquals(0, mfp.MPResetAuth());
        assertNull(mfp.MPRead((short) 4, 1, 1, 0, 0));
        assertEquals(-1, mfp.MPAuthNonFirst((short) 0x4003, keyB));
        // Bytes 14 to 20 of the version are the seven-byte UID. After MPDeselect the card no
        // longer answers MPGetVersion.
        assertArrayEquals(uid, Arrays.copyOfRange(mfp.MPGetVersion(), 14, 21));
        assertEquals(56, mfp.MPGetOriginalitySig().length);
        assertEquals(0, mfp.MPDeselect());
        assertNull(mfp.MPGetVersion());
    }

    @Test
    public void iso15693BlocksLocksAndSystemInfo() {
        Rf15693CardHandler tag = engine.getRf15693CardHandler();
        // select fails with -1 until a tag is in the field.
        assertEquals(-1, tag.select());
        Ddi.putInField(new Iso15693Tag(new byte[]{(byte) 0xE0, 0x04, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06}));
        assertEquals(0, tag.select());
        // The first argument picks the addressing: 0 is answered only while the tag is not quiet,
        // 1 also when it is, as the reads at the end show. A first argument of 2 is rejected with
        // -2.
        assertEquals(0, tag.writeBlock(0, 3, new byte[]{1, 2, 3, 4}));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, tag.readBlock(0, 3));
        // This writes two blocks starting at block 4, so reading three blocks from block 3 gives
        // blocks 3, 4 and 5 in order. A count of zero yields null.
        assertEquals(0, tag.writeMultiBlocks(1, 4, 2, new byte[]{5, 6, 7, 8, 9, 10, 11, 12}));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, tag.readMultiBlocks(0, 3, 3));
        assertEquals(-2, tag.writeBlock(2, 3, new byte[4]));
        assertNull(tag.readMultiBlocks(0, 3, 0));

        // After block 4 is locked, a single write to it fails, and so does a two-block write from
        // block 3 that covers it. The security status for blocks 3 to 5 marks only block 4.
        assertEquals(0, tag.lockBlock(4));
        assertEquals(-1, tag.writeBlock(0, 4, new byte[4]));
        assertEquals(-1, tag.writeMultiBlocks(0, 3, 2, new byte[8]));
        assertArrayEquals(new byte[]{0, 1, 0}, tag.readBlockSecurityStatus(0, 3, 3));

        // DSFID and AFI accept new values until they are locked; after that, writes give -1.
        assertEquals(0, tag.writeDsfid(0x11));
        assertEquals(0, tag.writeAfi(0x22));
        assertEquals(0, tag.lockDsfid());
        assertEquals(0, tag.lockAfi());
        assertEquals(-1, tag.writeDsfid(0x33));
        assertEquals(-1, tag.writeAfi(0x44));
        // System info holds the written DSFID 0x11 at index 9 and AFI 0x22 at index 10. Index 8
        // holds 0xE0, the first byte of the UID as inserted.
        byte[] info = tag.getSystemInfo();
        assertEquals(0x06, info[1]);
        assertEquals((byte) 0xE0, info[8]);
        assertEquals(0x11, info[9]);
        assertEquals(0x22, info[10]);
        assertEquals(27, info[11]);

        // While the tag is quiet, only addressed reads are answered; resetToReady brings back
        // unaddressed access.
        assertEquals(0, tag.stayQuiet());
        assertNull("a quiet tag ignores unaddressed commands", tag.readBlock(0, 3));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, tag.readBlock(1, 3));
        assertEquals(0, tag.resetToReady());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, tag.readBlock(0, 3));
    }
}

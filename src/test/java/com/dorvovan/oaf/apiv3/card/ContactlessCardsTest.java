package com.dorvovan.oaf.apiv3.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.card.mifare.AuthEntity;
import com.dorvovan.oaf.apiv3.card.mifare.BlockEntity;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardOperTypeEnum;
import com.dorvovan.oaf.apiv3.card.mifare.M1KeyTypeEnum;
import com.dorvovan.libcards.NtagCard;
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
        assertNull(m1.readUid());
        assertEquals(-4, m1.readBlock(block(4)));
        Ddi.putInField(new MifareClassicCard(new byte[]{0x11, 0x22, 0x33, 0x44}));

        String uid = m1.readUid();
        assertEquals("11223344", uid);
        byte[] transportKey = {-1, -1, -1, -1, -1, -1};
        assertEquals(-10301, m1.authority(auth(uid, 4, M1KeyTypeEnum.KEYTYPE_A, new byte[6])));
        assertEquals(-1, m1.readBlock(block(4)));
        assertEquals(0, m1.authority(auth(uid, 4, M1KeyTypeEnum.KEYTYPE_A, transportKey)));

        BlockEntity data = block(4);
        data.setBlkData("receipt 00000042".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0, m1.writeBlock(data));
        BlockEntity read = block(4);
        assertEquals(0, m1.readBlock(read));
        assertEquals("receipt 00000042", new String(read.getBlkData(), StandardCharsets.US_ASCII));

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
        assertEquals(-1, m1.readBlockValue(block(4)));
        assertEquals(-1, m1.readBlock(block(8)));
    }

    @Test
    public void ultralightCNeedsItsKeyPastAuth0() {
        UltralightCCardHandler ulc = engine.getUltralightCCardHandler();
        assertEquals(-4, ulc.authority(new byte[16]));
        Ddi.putInField(new UltralightCCard(new byte[]{0x04, 0x51, 0x2A, 0x10, 0x22, 0x33, 0x44}));

        assertEquals(0, ulc.writeBlock((byte) 4, new byte[]{1, 2, 3, 4}));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOf(ulc.readBlock((byte) 4), 4));
        assertArrayEquals(new byte[]{0x0A}, ulc.exchangeCmd(new byte[]{(byte) 0xA2, 5, 9, 9, 9, 9}));
        assertArrayEquals(new byte[]{9, 9, 9, 9}, Arrays.copyOfRange(ulc.exchangeCmd(new byte[]{0x30, 4}), 4, 8));

        // protect from page 8 on
        assertEquals(0, ulc.writeBlock((byte) 42, new byte[]{8, 0, 0, 0}));
        assertNull(ulc.readBlock((byte) 8));
        assertEquals(-1, ulc.authority("WRONGKEYWRONGKEY".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(-1, ulc.writeBlock((byte) 8, new byte[4]));
        assertEquals(0, ulc.authority("BREAKMEIFYOUCAN!".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(16, ulc.readBlock((byte) 8).length);
        assertEquals(-2, ulc.authority(new byte[8]));
    }

    @Test
    public void ntagAndUltralightEv1TagsThroughTheCardLibrary() {
        NTAGCardHandler ntag = engine.getNTAGCardHandler();
        assertNull(ntag.getCardVersion());
        Ddi.putInField(new NtagCard(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}));

        assertArrayEquals(new byte[]{0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03}, ntag.getCardVersion());
        assertEquals(0, ntag.write((byte) 4, new byte[]{'N', 'D', 'E', 'F'}, false));
        assertEquals(-1, ntag.write((byte) 1, new byte[4], false));
        assertArrayEquals("NDEF".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(ntag.read((byte) 4), 4));
        assertEquals(8, ntag.fastRead((byte) 4, (byte) 5).length);
        assertEquals(32, ntag.readSIG().length);
        assertArrayEquals("NDEF".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(ntag.exchangeCmd(new byte[]{0x30, 4}), 4));

        // protect from page 4 on: writes need the password
        assertEquals(0, ntag.write((byte) 0x29, new byte[]{0, 0, 0, 4}, false));
        assertEquals(-1, ntag.write((byte) 4, new byte[4], false));
        assertEquals(-1, ntag.authority(new byte[]{1, 2, 3, 4}));
        assertEquals(0, ntag.authority(new byte[]{-1, -1, -1, -1}));
        assertEquals(0, ntag.write((byte) 4, new byte[4], true));

        UltralightEV1CardHandler ev1 = engine.getUltralightEV1CardHandler();
        assertEquals(0, ev1.increaseCNT((byte) 0, new byte[]{5, 0, 0, 0}));
        assertEquals(0, ev1.increaseCNT((byte) 0, new byte[]{7, 0, 0, 0}));
        assertArrayEquals(new byte[]{12, 0, 0}, ev1.readCNT((byte) 0));
        assertEquals(0, ev1.checkTearingEvent((byte) 0));
        assertEquals(-1, ev1.increaseCNT((byte) 3, new byte[]{1, 0, 0, 0}));
    }
}

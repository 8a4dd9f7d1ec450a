/*
 * Round-trips EMV parameters through the EmvHandler2 that the device engine returns for "app1".
 * One AID entry and one CA public key are stored, read back field by field and deleted by their
 * byte keys, and a TLV tag value is set and read back by data source. The test also checks that
 * null, empty or wrong-typed input is refused with -2.
 */
package com.dorvovan.oaf.apiv3.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovan.oaf.apiv3.APIProxy;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmvHandler2Test {

    private final EmvHandler2 emv = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getEmvHandler2("app1");

    @Test
    public void aidsAndKeysGoToTheKernelAndComeBack() {
        // Clearing both lists first makes the counts of 1 and 0 below refer to this test's entries
        // only.
        emv.delAllAid();
        emv.delAllCapk();
        AidEntity aid = new AidEntity();
        aid.setAid("A000000333010101");
        aid.setAppVerNum("0030");
        aid.setTacDefault("D84000A800");
        aid.setTacOnline("D84004F800");
        aid.setTacDenial("0010000000");
        aid.setFloorLimit(5000);
        aid.setThreshold(100);
        aid.setMaxTargetPercent(99);
        aid.setTargetPercent(20);
        aid.setDDOL("9F3704");
        aid.setOnlinePinCap(1);
        aid.setTransLimit(100000);
        aid.setContactlessCvmLimit(30000);
        aid.setAidEntryModeEnum(AidEntryModeEnum.AID_ENTRY_CONTACTLESS);
        assertEquals(0, emv.setAidParaList(Collections.singletonList(aid)));
        assertEquals(1, emv.getAidListNum());
        AidEntity read = emv.getAidList().get(0);
        // The AID is compared upper-cased so either case passes, while the DDOL is expected back
        // in lower case.
        assertEquals("A000000333010101", read.getAid().toUpperCase());
        assertEquals(5000, read.getFloorLimit());
        assertEquals(100, read.getThreshold());
        assertEquals(99, read.getMaxTargetPercent());
        assertEquals("9f3704", read.getDDOL());
        assertEquals(100000, read.getTransLimit());
        assertEquals(30000, read.getContactlessCvmLimit());
        assertEquals(AidEntryModeEnum.AID_ENTRY_CONTACTLESS, read.getAidEntryModeEnum());

        CapkEntity capk = new CapkEntity();
        capk.setRid("A000000333");
        capk.setCapkIdx(0x08);
        capk.setExpireDate("20301231");
        capk.setHashInd(1);
        capk.setArithInd(1);
        capk.setModulus("B61645EDFD5498FB246444037A0FA18C0F101EBD8EFA54573CE6E6A7FBF63ED21D66340852B0211CF5EEF6A1CD989F66AF21A8EB19DBD8DBC3706D135363A0D683D046304F5A836BC1BC632821AFE7A2F75DA3C50AC74C545A754562204137169663CFCC0B06E67E2109EBA41BC67FF20CC8AC80D7B6EE1A95465B3B2657533EA56D92D539E5064360EA4850FED2D1BF");
        capk.setExponent("03");
        capk.setCheckSum("EE23B616C95C02652AD18860E48787C079E8E85A");
        assertEquals(0, emv.setCAPKList(Collections.singletonList(capk)));
        CapkEntity key = emv.getCapkList().get(0);
        assertEquals(8, key.getCapkIdx());
        assertEquals("03", key.getExponent());
        // The key is deleted by its 5-byte RID, the bytes of "A000000333", plus index 8; with no
        // key left, getCapkList returns null rather than an empty list.
        assertTrue(emv.delOneCapk(new byte[]{(byte) 0xA0, 0, 0, 3, 0x33}, 8));
        assertNull(emv.getCapkList());

        assertTrue(emv.delOneAid(new byte[]{(byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 1}));
        assertEquals(0, emv.getAidListNum());
        assertEquals(-2, emv.setAidParaList(null));
        // A list whose element is not an AidEntity is refused the same way as a null list.
        assertEquals(-2, emv.setAidParaList(Collections.singletonList(42)));
    }

    @Test
    public void tlvDataIsSetAndReadBack() {
        assertEquals(0, emv.setTlv(new byte[]{(byte) 0x9F, 0x1A}, new byte[]{0x01, 0x56}));
        assertArrayEquals(new byte[]{0x01, 0x56}, emv.getTlv(new byte[]{(byte) 0x9F, 0x1A}, EmvDataSourceEnum.FROM_KERNEL));
        // A value set through setTlv is held on the kernel side only, so asking the card source
        // for it gives null.
        assertNull(emv.getTlv(new byte[]{(byte) 0x9F, 0x1A}, EmvDataSourceEnum.FROM_CARD));
        // getTlvByTags returns tag, length and value in hex for each tag that has a value: 9f1a,
        // then 02, then 0156; 9F1E has no value and adds nothing.
        assertEquals("9f1a020156", emv.getTlvByTags(new String[]{"9F1A", "9F1E"}));
        assertEquals(-2, emv.setTlv(new byte[0], new byte[]{1}));
    }
}

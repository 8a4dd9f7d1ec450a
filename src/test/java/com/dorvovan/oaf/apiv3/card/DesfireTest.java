/*
 * Drives the DESFire handler from the device engine against a simulated DesfireCard that each test
 * puts in the field through Ddi and removes afterwards. Each test starts at card level by
 * selecting the three-byte PICC AID. It creates the applications it needs, selects one,
 * authenticates, and then creates and uses files, asserting the handler's status code at each step
 * with 0 for success. After a reselect, a refused command or a read in the wrong communication
 * mode, the tests authenticate again before any further protected calls. Static builders supply
 * application and file settings, and local JCE helpers let custom listeners compute the challenge
 * replies.
 */
package com.dorvovan.oaf.apiv3.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libcards.DesfireCard;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.card.mifare.ApplicationEntity;
import com.dorvovan.oaf.apiv3.card.mifare.DataFileEntity;
import com.dorvovan.oaf.apiv3.card.mifare.DesfireAuthenticationListener;
import com.dorvovan.oaf.apiv3.card.mifare.DesfireHandler;
import com.dorvovan.oaf.apiv3.card.mifare.FileSettingsEntity;
import com.dorvovan.oaf.apiv3.card.mifare.KeyTypeEnum;
import com.dorvovan.oaf.apiv3.card.mifare.RecordFileEntity;
import com.dorvovan.oaf.apiv3.card.mifare.ValueFileEntity;
import com.dorvovan.oaf.apiv3.card.mifare.VersionEntity;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesfireTest {

    /**
     * Seven-byte UID the simulated card is built with; getVersion and getCardUid are both expected
     * to report exactly these bytes.
     */
    private static final byte[] UID = {0x04, 0x31, 0x52, 0x6A, 0x01, 0x2B, (byte) 0x80};
    /**
     * Three zero bytes; selecting this AID puts the handler at card level, where the master key,
     * application list, delete and format calls are made.
     */
    private static final byte[] PICC = new byte[3];
    /**
     * AIDs of the two applications the tests create; TRANSIT, the TDES one, is the one deleted in
     * the second test.
     */
    private static final byte[] PAY = {0x01, 0x02, 0x03};
    private static final byte[] TRANSIT = {0x0D, 0x0E, 0x0F};
    /**
     * Sixteen-byte AES-128 key, used both as the new PICC master key and as the replacement for
     * application key 1.
     */
    private static final byte[] AES_KEY = ByteUtils.hexString2ByteArray("00112233445566778899AABBCCDDEEFF");
    /**
     * Access-rights word set on every file built here; getFileSettings reads it back unchanged
     * until changeFileSettings replaces it.
     */
    private static final int KEY0 = 0x0000;

    /**
     * Field initializer, so the new instance JUnit makes for each test gets its handler from the
     * Robolectric application context.
     */
    private final DesfireHandler desfire = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getDesfireHandler();
    private DesfireCard card;

    /**
     * Runs before each test, so the handler finds a newly built card with no applications or
     * changed keys left over from another test.
     */
    @Before
    public void putCardInField() {
        card = new DesfireCard(UID);
        Ddi.putInField(card);
    }

    /**
     * Clears the field so one test's card cannot reach the next; the last test also clears it
     * mid-test to see the handler fail.
     */
    @After
    public void takeCardAway() {
        Ddi.putInField(null);
    }

    /**
     * Builds application settings with key settings byte 0x0F and the given key type and count;
     * the count is narrowed to a byte.
     */
    private static ApplicationEntity application(byte[] aid, KeyTypeEnum type, int keys) {
        ApplicationEntity app = new ApplicationEntity();
        app.setAid(aid);
        app.setKeySettings((byte) 0x0F);
        app.setKeyCount((byte) keys);
        app.setKeyType(type);
        return app;
    }

    /**
     * Builds a standard or backup data file description; the communication mode is cast to a byte
     * and the access rights are always KEY0.
     */
    private static DataFileEntity dataFile(int commMode, int size) {
        DataFileEntity file = new DataFileEntity();
        file.setCommMode((byte) commMode);
        file.setAccessRights(KEY0);
        file.setFileSize(size);
        return file;
    }

    /** Enciphered, 0 to 1000, 100 at first, limited credit allowed. */
    private static ValueFileEntity valueFile() {
        ValueFileEntity value = new ValueFileEntity();
        value.setCommMode((byte) 3);
        value.setAccessRights(KEY0);
        value.setUpperLimit(1000);
        value.setValue(100);
        value.setLimitedCreditEnabled(true);
        return value;
    }

    /** MACed, three records of four bytes. */
    private static RecordFileEntity recordFile() {
        // A single instance of these settings backs both the linear and the cyclic record file in
        // the files test.
        RecordFileEntity records = new RecordFileEntity();
        records.setCommMode((byte) 1);
        records.setAccessRights(KEY0);
        records.setRecordSize(4);
        records.setMaxRecords(3);
        return records;
    }

    /**
     * Runs one JCE cipher operation; the key algorithm is the part of the transformation before
     * the first slash, so "AES/CBC/NoPadding" gives "AES" and "DESede/ECB/NoPadding" gives
     * "DESede". A null IV selects the two-argument init used for ECB; with NoPadding the data must
     * be a whole number of blocks or doFinal throws.
     */
    private static byte[] crypt(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec spec = new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/')));
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    /**
     * Rotates left by one byte: copyOfRange past the end zero-fills the last slot, which is then
     * overwritten with the first byte, so {1,2,3} becomes {2,3,1}. An empty array makes
     * copyOfRange throw, because the start index 1 exceeds the length.
     */
    private static byte[] rotate(byte[] data) {
        byte[] out = Arrays.copyOfRange(data, 1, data.length + 1);
        out[data.length - 1] = data[0];
        return out;
    }

    /**
     * Card-level flow: version, memory, key settings and configuration under the 8-byte DES key
     * the new card accepts, then one application, then the master key swapped to AES and the card
     * formatted.
     */
    @Test
    public void cardLevelVersionMemorySettingsMasterKeyAndApplicationList() {
        assertEquals(0, desfire.selectApplication(PICC));
        // An 8-byte key selects the DES authenticate overload; every card-level call below runs
        // inside this session.
        assertEquals(0, desfire.authenticate((byte) 0, new byte[8]));
        VersionEntity version = desfire.getVersion();
        assertArrayEquals(UID, version.getUid());
        assertEquals(0x04, version.getHardwareInfo()[0]);
        assertEquals(4096, desfire.getFreeMemory());
        assertEquals(0x0F, desfire.getKeySettings().getKeySettings());
        // New key settings are read back at once, without a reselect or new authentication.
        assertEquals(0, desfire.changeKeySettings((byte) 0x0B));
        assertEquals(0x0B, desfire.getKeySettings().getKeySettings());
        // Option 0 with data {0x02} is checked on the simulated card itself through
        // card.configuration(0), not through the handler.
        assertEquals(0, desfire.setConfiguration((byte) 0, new byte[]{0x02}));
        assertArrayEquals(new byte[]{0x02}, card.configuration(0));

        ApplicationEntity pay = application(PAY, KeyTypeEnum.AES, 2);
        // ISO file id and DF name are extra settings; getDfNames later returns the same name
        // bytes.
        pay.setIsoFileId(new byte[]{0x10, 0x01});
        pay.setDfName("PAYMENT".getBytes());
        assertEquals(0, desfire.createApplication(pay));
        // Creating the same AID a second time is refused with 0xDE, and the first application
        // stays in place.
        assertEquals(0xDE, desfire.createApplication(pay));
        // After the refused create, the session is opened again before the listing calls; the
        // return value is not checked.
        desfire.authenticate((byte) 0, new byte[8]);
        assertArrayEquals(PAY, desfire.getAids().get(0));
        assertEquals("PAYMENT", new String(desfire.getDfNames().get(0).getDfName()));
        // One application with two AES keys takes 32 of the 4096 bytes in this simulation.
        assertEquals(4096 - 32, desfire.getFreeMemory());

        // Arguments are key type, new key and key version; version 7 is read back through
        // getKeyVersion(0) below.
        assertEquals(0, desfire.changePiccMasterkey(KeyTypeEnum.AES, AES_KEY, (byte) 7));
        assertEquals("the DES master key is gone", 0xAE, desfire.authenticate((byte) 0, new byte[8]));
        assertEquals(0, desfire.authenticateAes((byte) 0, AES_KEY));
        assertArrayEquals(UID, desfire.getCardUid());
        assertEquals(7, desfire.getKeyVersion((byte) 0));
        assertEquals(KeyTypeEnum.AES, desfire.getKeySettings().getKeyType());
        // Formatting inside the AES master session removes PAY, so the AID list is empty
        // afterwards.
        assertEquals(0, desfire.formatPicc());
        assertTrue(desfire.getAids().isEmpty());
    }

    /**
     * Application-level keys: both AES authenticate overloads, the ISO and legacy DES ones for the
     * TDES application, a key change, and the rules for deletion.
     */
    @Test
    public void applicationsKeysAndEveryAuthentication() throws Exception {
        desfire.selectApplication(PICC);
        // PAY gets three AES keys and TRANSIT two TDES keys; keys 1 and 2 of PAY are both used
        // below.
        assertEquals(0, desfire.createApplication(application(PAY, KeyTypeEnum.AES, 3)));
        assertEquals(0, desfire.createApplication(application(TRANSIT, KeyTypeEnum.TDES, 2)));

        assertEquals(0, desfire.selectApplication(PAY));
        // Key 0 of a new application rejects AES_KEY with 0xAE but accepts the new byte[16] array
        // on the next line.
        assertEquals(0xAE, desfire.authenticateAes((byte) 0, AES_KEY));
        assertEquals(0, desfire.authenticateAes((byte) 0, new byte[16]));
        // Changes key 1 from the old value passed third to AES_KEY with key version 5, inside the
        // key 0 session just opened.
        assertEquals(0, desfire.changeAppKey(KeyTypeEnum.AES, (byte) 1, new byte[16], AES_KEY, (byte) 5));
        assertEquals(5, desfire.getKeyVersion((byte) 1));
        assertEquals(0, desfire.authenticateAes((byte) 1, AES_KEY));
        // Listener that answers the AES challenge itself with AES_KEY instead of giving the key to
        // the handler; authenticateAes here uses only authenticateRndAB.
        DesfireAuthenticationListener aesHolder = new DesfireAuthenticationListener() {
            @Override
            public int authenticateRndAB(byte[] rndAB, int len) {
                try {
                    // The card's enciphered RndB arrives in the first len bytes of rndAB and is
                    // deciphered with a zero IV.
                    byte[] challenge = Arrays.copyOf(rndAB, len);
                    byte[] rndB = crypt("AES/CBC/NoPadding", Cipher.DECRYPT_MODE, AES_KEY, new byte[16], challenge);
                    // RndA is fixed at 16 zero bytes; the reply is RndA followed by RndB rotated
                    // left by one byte.
                    byte[] rndA = new byte[16];
                    // The received ciphertext serves as the IV, chaining the reply onto the card's
                    // message; the 32-byte token is written back into rndAB, which must therefore
                    // hold at least 32 bytes, and its length is returned.
                    byte[] token = crypt("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, AES_KEY, challenge, concat(rndA, rotate(rndB)));
                    System.arraycopy(token, 0, rndAB, 0, token.length);
                    return token.length;
                } catch (Exception e) {
                    // -1 tells the handler the reply could not be computed.
                    return -1;
                }
            }

            @Override
            public byte[] authenticateRndB(byte[] rndB, int len) {
                return null;
            }
        };
        assertEquals(0, desfire.authenticateAes((byte) 1, aesHolder));
        assertEquals("key 2 is still the zero key", 0xAE, desfire.authenticateAes((byte) 2, aesHolder));

        assertEquals(0, desfire.selectApplication(TRANSIT));
        // The TDES application accepts a 16-byte key through both the ISO and the legacy
        // authenticate.
        assertEquals(0, desfire.authenticateIso((byte) 0, new byte[16]));
        assertEquals(0, desfire.authenticate((byte) 0, new byte[16]));
        // Twenty-four bytes, because the JCE DESede cipher takes a three-part key.
        byte[] zero24 = new byte[24];
        // Legacy listener: only authenticateRndB is used, and it returns the 16-byte reply to the
        // enciphered RndB it is given.
        DesfireAuthenticationListener desHolder = new DesfireAuthenticationListener() {
            @Override
            public int authenticateRndAB(byte[] rndAB, int len) {
                return -1;
            }

            @Override
            public byte[] authenticateRndB(byte[] rndB, int len) {
                try {
                    // len is ignored and the whole rndB array is deciphered, so its length must be
                    // a multiple of 8.
                    byte[] b = crypt("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, zero24, null, rndB);
                    // RndA is 8 zero bytes; deciphering that block gives the first reply block.
                    byte[] d1 = crypt("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, zero24, null, new byte[8]);
                    // The second block is the rotated RndB XORed with the first block and
                    // deciphered again, so the blocks chain as in CBC but with decryption as the
                    // sending operation.
                    byte[] d2 = crypt("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, zero24, null, xor(rotate(b), d1));
                    return concat(d1, d2);
                } catch (Exception e) {
                    return null;
                }
            }
        };
        assertEquals(0, desfire.authenticate((byte) 1, desHolder));

        assertEquals("only the PICC master key deletes", 0x9D, desfire.deleteApplication(TRANSIT));
        desfire.selectApplication(PICC);
        // Deleting needs a card-level session, so the PICC AID is selected and its DES key
        // authenticated first.
        desfire.authenticate((byte) 0, new byte[8]);
        assertEquals(0, desfire.deleteApplication(TRANSIT));
        // The deleted AID can no longer be selected and gives 0xA0.
        assertEquals(0xA0, desfire.selectApplication(TRANSIT));
    }

    /**
     * Joins a then b into a new array without changing either; used for RndA with the rotated RndB
     * and for the two legacy reply blocks.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * XORs b into a copy of a over a's length; b must be at least as long, or the loop throws.
     */
    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = a.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= b[i];
        }
        return out;
    }

    /**
     * Creates one file of each kind in an application and checks the listings and settings the
     * handler reports.
     */
    @Test
    public void filesOfEveryKindAndTheirSettings() {
        desfire.selectApplication(PICC);
        desfire.createApplication(application(PAY, KeyTypeEnum.AES, 1));
        desfire.selectApplication(PAY);
        // File creation needs the key 0 session opened here.
        desfire.authenticateAes((byte) 0, new byte[16]);
        DataFileEntity plain = dataFile(0, 32);
        // Only file 1 has an ISO file id, so it is the first entry of getIsoFids.
        plain.setIsoFileId(new byte[]{0x20, 0x01});
        assertEquals(0, desfire.createStdDataFile((byte) 1, plain));
        assertEquals(0, desfire.createBackupDatafile((byte) 2, dataFile(3, 16)));
        ValueFileEntity value = valueFile();
        assertEquals(0, desfire.createValueFile((byte) 3, value));
        RecordFileEntity records = recordFile();
        assertEquals(0, desfire.createLinearRecordFile((byte) 4, records));
        assertEquals(0, desfire.createCyclicRecordFile((byte) 5, records));

        List<byte[]> fids = desfire.getFids();
        // Five file numbers, one for each create call above.
        assertEquals(5, fids.size());
        assertArrayEquals(new byte[]{0x20, 0x01}, desfire.getIsoFids().get(0));
        FileSettingsEntity settings = desfire.getFileSettings((byte) 3);
        // The value file reports type 2, along with the limit and limited-credit flag set in
        // valueFile().
        assertEquals(2, settings.getFileType());
        assertEquals(1000, settings.getUpperLimit());
        assertTrue(settings.isLimitedCreditEnabled());
        assertEquals(3, desfire.getFileSettings((byte) 4).getMaxRecords());
        // read access free, write, read-write and change still key 0
        assertEquals(0, desfire.changeFileSettings((byte) 1, (byte) 0, (byte) 0, (byte) 0x00, (byte) 0xE0, (byte) 0));
        // The access bytes passed as 0x00 and 0xE0 come back as 0xE000, with 0xE0 as the high
        // byte.
        assertEquals(0xE000, desfire.getFileSettings((byte) 1).getAccessRights());
        assertEquals(0, desfire.deleteFile((byte) 5));
        // After deleteFile, getFileSettings returns null rather than a status code.
        assertNull(desfire.getFileSettings((byte) 5));
    }

    /**
     * Reads and writes data, value and record files in plain, MACed and enciphered modes, and
     * checks that backup, value and record changes wait for commitTransaction.
     */
    @Test
    public void dataValuesAndRecordsInEveryModeAndTransaction() {
        desfire.selectApplication(PICC);
        desfire.createApplication(application(PAY, KeyTypeEnum.AES, 1));
        desfire.selectApplication(PAY);
        desfire.authenticateAes((byte) 0, new byte[16]);
        // File 1 is MACed (mode 1) and file 2 is an enciphered backup file (mode 3), matching the
        // mode passed to each read and write below.
        desfire.createStdDataFile((byte) 1, dataFile(1, 16));
        desfire.createBackupDatafile((byte) 2, dataFile(3, 16));
        ValueFileEntity value = valueFile();
        desfire.createValueFile((byte) 3, value);
        RecordFileEntity records = recordFile();
        desfire.createLinearRecordFile((byte) 4, records);

        byte[] data = "MACED DATA".getBytes();
        // writeData takes file number, communication mode, offset and data; 10 bytes go at offset
        // 2 of the 16-byte file.
        assertEquals(0, desfire.writeData((byte) 1, (byte) 1, 2, data));
        assertArrayEquals(data, desfire.readData((byte) 1, (byte) 1, 2, data.length));
        // Reading the MACed file in plain returns the 10 data bytes plus the 8-byte MAC, 18 bytes
        // in all.
        assertEquals("read as plain, the MAC comes along", data.length + 8, desfire.readData((byte) 1, (byte) 0, 2, data.length).length);
        // After the plain read, a new session is opened before the next protected writes.
        desfire.authenticateAes((byte) 0, new byte[16]);

        assertEquals(0, desfire.writeData((byte) 2, (byte) 3, 0, new byte[]{9, 8, 7}));
        assertArrayEquals("backup data shows after the commit", new byte[3], desfire.readData((byte) 2, (byte) 3, 0, 3));
        assertEquals(0, desfire.commitTransaction());
        assertArrayEquals(new byte[]{9, 8, 7}, desfire.readData((byte) 2, (byte) 3, 0, 3));

        assertEquals(100, desfire.getValue((byte) 3, (byte) 3));
        assertEquals(0, desfire.credit((byte) 3, (byte) 3, 50));
        // The credit of 50 is pending, so the value stays 100 until the commit.
        assertEquals(100, desfire.getValue((byte) 3, (byte) 3));
        assertEquals(0, desfire.commitTransaction());
        assertEquals(0, desfire.debit((byte) 3, (byte) 3, 30));
        desfire.commitTransaction();
        assertEquals(0, desfire.limitedCredit((byte) 3, (byte) 3, 30));
        desfire.commitTransaction();
        // 100 + 50 − 30 + 30 = 150 after the three committed operations.
        assertEquals(150, desfire.getValue((byte) 3, (byte) 3));
        assertEquals(0, desfire.credit((byte) 3, (byte) 3, 10));
        // abortTransaction discards the pending credit of 10, leaving 150.
        assertEquals(0, desfire.abortTransaction());
        assertEquals(150, desfire.getValue((byte) 3, (byte) 3));
        assertEquals("past the lower limit", 0xBE, desfire.debit((byte) 3, (byte) 3, 500));
        // The refused debit is followed by a new authenticate before the record writes.
        desfire.authenticateAes((byte) 0, new byte[16]);

        // Each write puts four bytes at offset 0, matching the 4-byte record size of recordFile().
        assertEquals(0, desfire.writeRecord((byte) 4, (byte) 1, 0, 4, new byte[]{1, 2, 3, 4}));
        desfire.commitTransaction();
        assertEquals(0, desfire.writeRecord((byte) 4, (byte) 1, 0, 4, new byte[]{5, 6, 7, 8}));
        // Before the commit, only the committed first record is visible.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, desfire.readRecords((byte) 4, (byte) 1, 0, 4, 0));
        desfire.commitTransaction();
        // After the commit, both records read back in order, 8 bytes in all.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, desfire.readRecords((byte) 4, (byte) 1, 0, 4, 0));
        assertEquals(0, desfire.clearRecordFile((byte) 4));
        desfire.commitTransaction();
        // A record file that has been cleared and committed reads back as null.
        assertNull(desfire.readRecords((byte) 4, (byte) 1, 0, 4, 0));
    }

    /**
     * A TDES application in a legacy DES session: enciphered and MACed data, a later ISO session,
     * and refusals for the wrong level, a missing file, a lost session and no card.
     */
    @Test
    public void aLegacySessionAndTheRefusals() {
        desfire.selectApplication(PICC);
        desfire.createApplication(application(TRANSIT, KeyTypeEnum.TDES, 1));
        assertEquals("no application selected", 0x9D, desfire.createStdDataFile((byte) 1, dataFile(0, 8)));
        desfire.selectApplication(TRANSIT);
        // A 16-byte key with the legacy authenticate opens the session in which both files are
        // created and written.
        desfire.authenticate((byte) 0, new byte[16]);
        desfire.createStdDataFile((byte) 1, dataFile(3, 16));
        desfire.createStdDataFile((byte) 2, dataFile(1, 16));
        assertEquals(0, desfire.writeData((byte) 1, (byte) 3, 0, "SECRET".getBytes()));
        assertArrayEquals("SECRET".getBytes(), desfire.readData((byte) 1, (byte) 3, 0, 6));
        assertEquals(0, desfire.writeData((byte) 2, (byte) 1, 0, new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, desfire.readData((byte) 2, (byte) 1, 0, 2));
        // The enciphered file is still readable after switching to an ISO session with the same
        // key.
        assertEquals(0, desfire.authenticateIso((byte) 0, new byte[16]));
        assertArrayEquals("SECRET".getBytes(), desfire.readData((byte) 1, (byte) 3, 0, 6));

        assertEquals("file not found", 0xF0, desfire.credit((byte) 9, (byte) 0, 1));
        // Reselecting the application drops the session, so the write that follows is refused.
        desfire.selectApplication(TRANSIT);
        assertEquals("not authenticated", 0x9D, desfire.writeData((byte) 2, (byte) 0, 0, new byte[]{1}));
        // With the card taken away mid-test, the handler returns -1 instead of a card status.
        Ddi.putInField(null);
        assertEquals(-1, desfire.selectApplication(TRANSIT));
    }
}

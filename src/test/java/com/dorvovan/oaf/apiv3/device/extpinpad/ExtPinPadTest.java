/*
 * Exercises the external PIN pad API over a simulated SerialPinPad plugged on COM port 0; each
 * test starts with the port plugged and the pad initialized, and ends with it unplugged. The
 * simulated pad answers the frames the API writes, queues the keys a test presses, and records its
 * LCD, LEDs, beeper and mode for checks. Key tests load keys through loadKeys() and compare the
 * pad's results with local JCE TDES or AES. Listeners of asynchronous calls add one string each to
 * the results queue, which the test polls for up to ten seconds.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAESGenerateKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.SerialPinPad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
public class ExtPinPadTest {

    /**
     * Clear 16-byte key written as master key 1; master 2 is sent enciphered under it.
     */
    private static final byte[] KEK = ByteUtils.hexString2ByteArray("00112233445566778899AABBCCDDEEFF");
    /**
     * Clear value of master key 2, used locally to encipher the work keys and to build expected
     * results.
     */
    private static final byte[] MASTER = ByteUtils.hexString2ByteArray("0123456789ABCDEFFEDCBA9876543210");
    /**
     * Clear work key; every work key type under master 2 gets this value, so PIN blocks and MACs
     * are checked with it.
     */
    private static final byte[] WORK = ByteUtils.hexString2ByteArray("1111111111111111222222222222222A");
    private static final String PAN = "6226090000000048";

    private final ExtPinPad pad = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getExtPinPad();
    private final SerialPinPad device = new SerialPinPad("EP210012345");
    /**
     * Blocking queue, so a test can wait for a listener result; poll returns null when none
     * arrives in time, failing the assertion.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void plugThePad() {
        // The device is plugged before initExtPinPad(0, null), so the pad finds it on port 0.
        Ddi.plugCom(0, device);
        pad.initExtPinPad(0, null);
    }

    @After
    public void unplug() {
        Ddi.plugCom(0, null);
    }

    /**
     * Expands a 16-byte key to the 24 bytes JCE DESede takes, as K1|K2|K1: copyOf keeps both
     * halves and zero-fills, then the first 8 bytes are copied over bytes 16 to 23. Without
     * padding, data must be a multiple of 8 bytes; a null IV uses the ECB init.
     */
    private static byte[] tdes(int mode, String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        byte[] full = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, full, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/" + transformation + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(full, "DESede");
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    /** Master key 1 in plain, master key 2 under it (the KEK), and all four work keys of master 2. */
    private void loadKeys() throws Exception {
        // Master 1 is written in clear with the three-argument overload.
        assertEquals(0, pad.writeMasterKey(1, ExtPinPadKeyAlgTypeEnum.DES, KEK));
        // MASTER is enciphered under KEK locally, and master 1 deciphers it on the pad.
        assertEquals(0, pad.writeMasterKey(2, ExtPinPadKeyAlgTypeEnum.DES, ExtPinPadCipherModeEnum.ECB, 1, null,
                tdes(Cipher.ENCRYPT_MODE, "ECB", KEK, null, MASTER)));
        // Each work key is enciphered under MASTER, the clear value of the master 2 it is written
        // under.
        for (WorkKeyTypeEnum type : WorkKeyTypeEnum.values()) {
            assertEquals(0, pad.writeWorkKey(2, type, ExtPinPadKeyAlgTypeEnum.DES, ExtPinPadCipherModeEnum.ECB, null,
                    tdes(Cipher.ENCRYPT_MODE, "ECB", MASTER, null, WORK)));
        }
    }

    @Test
    public void keysAreWrittenInPlainUnderAKekAndAsWorkKeys() throws Exception {
        assertFalse(pad.isKeyExist(2, null));
        loadKeys();
        assertTrue(pad.isKeyExist(1, null));
        assertTrue(pad.isKeyExist(2, null));
        assertTrue(pad.isKeyExist(2, WorkKeyTypeEnum.ENCRYPTIONKEY));
        // No master 3 was written, so no work key under it exists.
        assertFalse(pad.isKeyExist(3, WorkKeyTypeEnum.PINKEY));
        // A 10-byte key is refused with -2.
        assertEquals(-2, pad.writeMasterKey(1, ExtPinPadKeyAlgTypeEnum.DES, new byte[10]));
        assertEquals("no master key 5 to decrypt the work key", -1, pad.writeWorkKey(5, WorkKeyTypeEnum.MACKEY,
                ExtPinPadKeyAlgTypeEnum.DES, ExtPinPadCipherModeEnum.ECB, null, new byte[16]));
        // Index 64 is accepted for a master key itself.
        assertEquals(0, pad.writeMasterKey(64, ExtPinPadKeyAlgTypeEnum.DES, MASTER));
        assertEquals("master 64's slots do not fit the slot byte", -2, pad.writeWorkKey(64, WorkKeyTypeEnum.MACKEY,
                ExtPinPadKeyAlgTypeEnum.DES, ExtPinPadCipherModeEnum.ECB, null, tdes(Cipher.ENCRYPT_MODE, "ECB", MASTER, null, WORK)));
    }

    @Test
    public void dataIsEncryptedAndMacedWithTheKeysThePadHolds() throws Exception {
        loadKeys();
        byte[] data = ByteUtils.hexString2ByteArray("000102030405060708090A0B0C0D0E0F");
        byte[] iv = ByteUtils.hexString2ByteArray("1020304050607080");
        // ECB under master 2 must equal local TDES with MASTER, showing master 2 was deciphered
        // correctly from the KEK.
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, "ECB", MASTER, null, data), pad.calcByMasterKey(2,
                ExtPinPadKeyAlgTypeEnum.DES, ExtPinPadCipherModeEnum.ECB, null, data));
        // TDKEY under master 2 holds WORK, so CBC with the given IV matches local TDES.
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, "CBC", WORK, iv, data), pad.calcByWorkKey(2, WorkKeyTypeEnum.TDKEY,
                ExtPinPadKeyAlgTypeEnum.DES, ExtPinPadCipherModeEnum.CBC, iv, data));
        // The expected MAC is the last block, bytes 8 to 15, of a zero-IV CBC encryption of the 16
        // bytes with WORK.
        byte[] cbc = tdes(Cipher.ENCRYPT_MODE, "CBC", WORK, new byte[8], data);
        assertArrayEquals(Arrays.copyOfRange(cbc, 8, 16), pad.calcMac(2, MacAlgorithmModeEnum.CBC, ExtPinPadCipherModeEnum.ECB, null, data));

        byte[] aesKey = ByteUtils.hexString2ByteArray("2B96DC16D895EAC5D16AA9E46EF442DD");
        byte[] aesIv = ByteUtils.hexString2ByteArray("000102030405060708090A0B0C0D0E0F");
        // An AES master takes a 16-byte key in clear; CBC with the test IV must match JCE AES.
        assertEquals(0, pad.writeMasterKey(7, ExtPinPadKeyAlgTypeEnum.AES, aesKey));
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesIv));
        assertArrayEquals(aes.doFinal(data), pad.calcByMasterKey(7, ExtPinPadKeyAlgTypeEnum.AES, ExtPinPadCipherModeEnum.CBC, aesIv, data));

        assertNull("the pad refuses a key it does not hold", pad.calcByWorkKey(9, WorkKeyTypeEnum.TDKEY,
                ExtPinPadKeyAlgTypeEnum.DES, ExtPinPadCipherModeEnum.ECB, null, data));
    }

    @Test
    public void onlinePinIsTheBlockOfTheKeysPressedOrACancelOrATimeout() throws Exception {
        loadKeys();
        // Records the code, then a space and the PIN block deciphered with WORK in upper-case hex;
        // a null block gives just the code.
        OnExtPinPadInputPinListener listener = (retCode, pinBlock) ->
                results.add(retCode + (pinBlock == null ? "" : " " + ByteUtils.byteArray2HexString(
                        uncheckedDecrypt(pinBlock)).toUpperCase()));
        device.press("1234" + SerialPinPad.ENTER);
        // Master 2, DES, format 0, the bounds 4 and 6, the PAN and a timeout of 5; the call
        // returns 0 and the block arrives through the listener.
        assertEquals(0, pad.inputPin(2, ExtPinPadKeyAlgTypeEnum.DES, PinAlgorithmModeEnum.ISO9564FMT0, 4, 6, PAN, 5, listener));
        // format 0: 041234FFFFFFFFFF XOR 0000609000000004 (the 12 PAN digits before the check digit)
        assertEquals("0 0412546FFFFFFFFB", results.poll(10, TimeUnit.SECONDS));

        device.press("12" + SerialPinPad.CANCEL);
        pad.inputPin(2, ExtPinPadKeyAlgTypeEnum.DES, PinAlgorithmModeEnum.ISO9564FMT0, 4, 6, PAN, 5, listener);
        // Pressing CANCEL after two digits gives -6 and no block.
        assertEquals("-6", results.poll(10, TimeUnit.SECONDS));
        // With a timeout of 1 and no keys queued, entry ends with -3.
        pad.inputPin(2, ExtPinPadKeyAlgTypeEnum.DES, PinAlgorithmModeEnum.ISO9564FMT0, 4, 6, PAN, 1, listener);
        assertEquals("-3", results.poll(10, TimeUnit.SECONDS));

        device.press("4321" + SerialPinPad.ENTER);
        // Offline PIN entry returns 0 and reports 8 bytes of data through its listener.
        assertEquals(0, pad.inputOfflinePin(4, 8, 5, (retCode, data) -> results.add(retCode + " " + data.length)));
        assertEquals("0 8", results.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Deciphers a PIN block with WORK for the listeners, turning the checked exception into an
     * unchecked one so the call works inside a lambda.
     */
    private static byte[] uncheckedDecrypt(byte[] block) {
        try {
            return tdes(Cipher.DECRYPT_MODE, "ECB", WORK, null, block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void thePadShowsWhatItIsSentAndTellsWhatItIs() throws Exception {
        // The serial number is the one the SerialPinPad was built with.
        assertEquals("EP210012345", pad.extPinPadGetSn());
        ExtPinPadInfoEntity info = pad.getExtPinPadInfo();
        assertEquals("APP-2.3.1", info.getAppVersion());
        assertEquals("HW-A", info.getHardwareVersion());
        // Tag and length bytes in turn: tag 0 with length 0 gives an empty value, and tag 3 with
        // length 3 gives APP.
        assertEquals("{0=, 3=APP}", ExtPinPadImpl.parseTlvData(new byte[]{0, 0, 3, 3, 'A', 'P', 'P'}).toString());
        assertEquals(0, pad.lcdShowText(2, 0, true, LcdDisplayModeEnum.POSITIVE, LcdAlignEnum.CENTER, "PAY 12.00".getBytes()));
        assertEquals("PAY 12.00", device.lcdLine(1));
        assertEquals(0, pad.lcdShowImage(0, 0, 64, 32, "/logo.bmp"));
        assertEquals("/logo.bmp", device.image());
        pad.lcdClean();
        // After lcdClean the line holds nothing, so lcdLine returns null.
        assertNull(device.lcdLine(1));
        assertEquals(0, pad.setLedLight(true, false, true, false));
        // The four LED flags reach the device in the order given.
        assertArrayEquals(new boolean[]{true, false, true, false}, device.leds());
        pad.beep(true);
        assertTrue(device.isBeeping());
        device.press("99");
        pad.backToMainScreen();
        assertEquals(0, pad.extPinPadChangeMode(true));
        // Changing mode with true leaves the device in mode 3.
        assertEquals(3, device.mode());
    }

    @Test
    public void amountAndKeyEchoTakeTheKeysPressed() throws Exception {
        device.press("1250" + SerialPinPad.ENTER);
        // The blocking overload returns the digits left-padded with zeros to 14 characters, so
        // 1250 becomes 00000000001250.
        assertEquals("00000000001250", pad.inputAmount(1, 0, LcdDisplayModeEnum.POSITIVE, LcdAlignEnum.RIGHT, 3));
        device.press("7" + SerialPinPad.ENTER);
        pad.inputAmount(1, 2, LcdAlignEnum.LEFT, 3, (retCode, amount) -> results.add(retCode + " " + amount));
        assertEquals("0 00000000000007", results.poll(10, TimeUnit.SECONDS));
        pad.inputAmount(1, 2, LcdAlignEnum.LEFT, 1, (retCode, amount) -> results.add(retCode + " " + amount));
        // On timeout the amount is an empty string, so the result is the code followed by a
        // trailing space.
        assertEquals("-3 ", results.poll(10, TimeUnit.SECONDS));

        device.press("5#");
        // Only keys in the allowed set count: 5 is passed over and # is returned.
        assertEquals('#', pad.extPinPadKeyEcho(new byte[]{'#', '*'}, 3));
        device.press("3");
        pad.extPinPadKeyEcho(new byte[]{'3'}, 3, (retCode, keyCode) -> results.add(retCode + " " + (char) keyCode));
        assertEquals("0 3", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void dukptKeysFollowTheKsn() throws Exception {
        byte[] bdk = ByteUtils.hexString2ByteArray("0123456789ABCDEFFEDCBA9876543210");
        byte[] ksn = ByteUtils.hexString2ByteArray("FFFF9876543210E00000");
        // Slot 3 gets the BDK with its starting KSN, the same DES mode being used in every call
        // below.
        assertEquals(0, pad.dukptInjectKey(3, DukptAlgorithmModeEnum.DES, DukptAESGenerateKeyTypeEnum.TDEA_2KEY,
                DukptKeyTypeEnum.BDK, bdk, ksn));
        assertArrayEquals(ksn, pad.dukptGetKsn(3, DukptAlgorithmModeEnum.DES));
        assertEquals(0, pad.dukptIncreaseKsn(3, DukptAlgorithmModeEnum.DES));
        // Increasing moves the counter at the end of the KSN from 0 to 1; byteArray2HexString
        // gives lower case.
        assertEquals("ffff9876543210e00001", ByteUtils.byteArray2HexString(pad.dukptGetKsn(3, DukptAlgorithmModeEnum.DES)));

        device.press("1234" + SerialPinPad.ENTER);
        pad.dukptInputPin(3, DukptAlgorithmModeEnum.DES, DukptAESGenerateKeyTypeEnum.TDEA_2KEY, PinAlgorithmModeEnum.ISO9564FMT0,
                "4012345678909", 4, 12, 5, (retCode, pinBlock) -> results.add(retCode + " " + ByteUtils.byteArray2HexString(pinBlock)));
        // ANSI X9.24-1 test data: the PIN block of the first transaction key
        assertEquals("0 1b9c1845eb993a7a", results.poll(10, TimeUnit.SECONDS));

        byte[] data = "DUKPT DATA 16 B.".getBytes();
        byte[] mac = pad.dukptCalcMac(3, DukptAlgorithmModeEnum.DES, DukptAESGenerateKeyTypeEnum.TDEA_2KEY, MacAlgorithmModeEnum.X919, data);
        byte[] cipher = pad.dukptEncrypt(3, DukptAlgorithmModeEnum.DES, ExtPinPadCipherModeEnum.ECB, null, data);
        // The X9.19 MAC is 8 bytes; ECB over 16 bytes gives 16 bytes, with no padding added.
        assertEquals(8, mac.length);
        assertEquals(16, cipher.length);
        pad.dukptIncreaseKsn(3, DukptAlgorithmModeEnum.DES);
        assertNotEquals("the next KSN gives the next key", ByteUtils.byteArray2HexString(cipher),
                ByteUtils.byteArray2HexString(pad.dukptEncrypt(3, DukptAlgorithmModeEnum.DES, ExtPinPadCipherModeEnum.ECB, null, data)));
        assertNull("AES DUKPT is refused", pad.dukptGetKsn(3, DukptAlgorithmModeEnum.AES));
    }

    @Test
    public void aDukptPinNotEnteredInTimeIsReported() throws Exception {
        // The key is injected again because this test runs with a new SerialPinPad instance.
        pad.dukptInjectKey(3, DukptAlgorithmModeEnum.DES, DukptAESGenerateKeyTypeEnum.TDEA_2KEY, DukptKeyTypeEnum.BDK,
                ByteUtils.hexString2ByteArray("0123456789ABCDEFFEDCBA9876543210"), ByteUtils.hexString2ByteArray("FFFF9876543210E00000"));
        OnExtPinPadInputPinListener listener = (retCode, pinBlock) -> results.add(retCode + "");
        pad.dukptInputPin(3, DukptAlgorithmModeEnum.DES, DukptAESGenerateKeyTypeEnum.TDEA_2KEY, PinAlgorithmModeEnum.ISO9564FMT0,
                "4012345678909", 4, 12, 1, listener);
        assertEquals("-3", results.poll(10, TimeUnit.SECONDS));
        // The longer overload, with int modes and an LCD prompt, also ends with -3 when no key is
        // pressed in time.
        pad.dukptInputPin(3, 0, 0, 0, "4012345678909", 4, 12, 1, LcdAlignEnum.CENTER, 2, "PIN".getBytes(), listener);
        assertEquals("-3", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void withNoPadOnThePortTheCallsTimeOut() {
        // With the port left empty, the write ends with -3 and the key check reports false.
        Ddi.plugCom(0, null);
        assertEquals(-3, pad.writeMasterKey(1, ExtPinPadKeyAlgTypeEnum.DES, KEK));
        assertFalse(pad.isKeyExist(1, null));
    }

    @Test
    public void aPadWhoseAnswersComeInPiecesIsUnderstood() throws Exception {
        // Simulated pad that splits each answer frame into pieces of at most 3 bytes, so a 7-byte
        // frame arrives as 3, 3 and 1 bytes and must be reassembled.
        SerialPinPad slow = new SerialPinPad("EP210054321") {
            @Override
            public synchronized List<byte[]> onWrite(byte[] frame) {
                List<byte[]> pieces = new ArrayList<>();
                for (byte[] chunk : super.onWrite(frame)) {
                    for (int i = 0; i < chunk.length; i += 3) {
                        pieces.add(Arrays.copyOfRange(chunk, i, Math.min(chunk.length, i + 3)));
                    }
                }
                return pieces;
            }
        };
        // Replaces the pad plugged in @Before; the same calls as in the other tests must still
        // succeed.
        Ddi.plugCom(0, slow);
        assertEquals("EP210054321", pad.extPinPadGetSn());
        loadKeys();
        slow.press("1234" + SerialPinPad.ENTER);
        pad.inputPin(2, ExtPinPadKeyAlgTypeEnum.DES, PinAlgorithmModeEnum.ISO9564FMT0, 4, 6, PAN, 5, (retCode, pinBlock) ->
                results.add(retCode + (pinBlock == null ? "" : " " + ByteUtils.byteArray2HexString(uncheckedDecrypt(pinBlock)).toUpperCase())));
        assertEquals("0 0412546FFFFFFFFB", results.poll(10, TimeUnit.SECONDS));
        slow.press("4321" + SerialPinPad.ENTER);
        // A null data array is counted as length 0, so a missing result would show as "0 0"
        // instead of throwing.
        pad.inputOfflinePin(4, 8, 5, (retCode, data) -> results.add(retCode + " " + (data == null ? 0 : data.length)));
        assertEquals("0 8", results.poll(10, TimeUnit.SECONDS));
    }
}

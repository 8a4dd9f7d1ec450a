/*
 * Drives PinPadDevice, ReaderDevice, NumberDevice and ElecSignDevice, the engine's ExtPinPad and
 * EMV handler, and the sign and mPOS frame classes against pad and reader objects from Ddi's
 * package. Each pad is reached in one of two ways: as a USB device, listed with the UsbManager
 * shadow and tied to its path by plugInto, or on serial port 5 through Ddi.plugCom and serial().
 * Device callbacks add strings to events, which next() waits on. Key, cipher and PIN results are
 * checked against the same operations done with JCE ciphers through crypt().
 */
package com.dorvovan.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.MPosObserver;
import com.dorvovan.external.comm.MPosSubject;
import com.dorvovan.external.device.ElecSignDevice;
import com.dorvovan.external.device.NumberDevice;
import com.dorvovan.external.device.PinPadDevice;
import com.dorvovan.external.device.ReaderDevice;
import com.dorvovan.external.protocol.MPosFrameData;
import com.dorvovan.external.protocol.ProtocolTest;
import com.dorvovan.external.utils.Constant;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.card.cpu.PowerOnStatusKeeper;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPad;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPadKeyAlgTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.ReaderTypeEnum;
import com.dorvovan.oaf.apiv3.emv.AidEntity;
import com.dorvovan.oaf.apiv3.emv.CandidateAppInfoEntity;
import com.dorvovan.oaf.apiv3.emv.EmvDataSourceEnum;
import com.dorvovan.oaf.apiv3.emv.EmvEntryModeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvHandler2;
import com.dorvovan.oaf.apiv3.emv.EmvOnlineResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvProcessFlowEnum;
import com.dorvovan.oaf.apiv3.emv.EmvProcessResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransConfigurationEntity;
import com.dorvovan.oaf.apiv3.emv.OnEmvProcessListener2;
import com.dorvovan.oaf.apiv3.emv.PromptEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.MPosDevice;
import com.obmelio.ddiinterface.SerialPinPad;
import com.obmelio.ddiinterface.UsbCardReader;
import com.obmelio.ddiinterface.UsbNumberPad;
import com.obmelio.ddiinterface.UsbPinPad;
import com.obmelio.ddiinterface.UsbSignPad;
import com.obmelio.ddiinterface.struct.StrComAttr;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application, the UsbManager shadow and the main looper that the number
 * pad tests idle.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalDevicesTest {

    /**
     * The key-encrypting key, written plain to master slot 1 in the USB test so that MASTER can be
     * sent into slot 2 enciphered under it.
     */
    private static final byte[] KEK = ByteUtils.hexString2ByteArray("00112233445566778899AABBCCDDEEFF");
    private static final byte[] MASTER = ByteUtils.hexString2ByteArray("0123456789ABCDEFFEDCBA9876543210");
    /**
     * A double-length work key, always sent enciphered under MASTER; crypt() widens it to K1 K2 K1
     * for DESede.
     */
    private static final byte[] WORK = ByteUtils.hexString2ByteArray("1111111111111111222222222222222A");
    /**
     * Used as an SM4 work key, and sent as 16 bytes enciphered under MASTER in the same way as the
     * 3DES keys.
     */
    private static final byte[] SM4_KEY = ByteUtils.hexString2ByteArray("0123456789ABCDEFFEDCBA9876543210");
    /**
     * Format 0 takes the 12 digits left of the check digit 8, 609000000004, so the PIN field
     * 041234FFFFFFFFFF XOR 0000609000000004 gives PIN_1234.
     */
    private static final String PAN = "6226090000000048";
    /** Format 0: 04 1234 FF.. XOR 0000 and the 12 PAN digits before the check digit. */
    private static final String PIN_1234 = "0412546ffffffffb";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback results as strings, in the order they arrive; JUnit builds a new test instance, and
     * so a new queue, for each test.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * Runs after every test, even one that fails: it closes all four devices and unplugs serial
     * ports 0 and 5, so nothing stays open or plugged in for the next test.
     */
    @After
    public void closeEverything() {
        PinPadDevice.getInstance().close();
        ReaderDevice.getInstance().close();
        NumberDevice.getInstance().close();
        ElecSignDevice.getInstance().close();
        Ddi.plugCom(0, null);
        Ddi.plugCom(5, null);
    }

    /** Lists a USB device with the UsbManager, as when it is plugged into the terminal. */
    private void usbDevice(String name, int vid, int pid) {
        // Builds a UsbDevice with the given vendor and product IDs, whose serial reader answers
        // "1".
        UsbDevice device = new UsbDevice.Builder(name, vid, pid, 0, 0, 0, "maker", "device", "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The argument true marks the app as permitted to use the device, so UsbManager reports
        // permission for it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** The terminal's serial port 5 as a CommInterface that reads at most maxRead bytes at a time. */
    private static CommInterface serial(int maxRead) {
        // Default port attributes; every call goes to port 5, where Ddi.plugCom put the pad under
        // test.
        StrComAttr attr = new StrComAttr();
        return new CommInterface() {
            @Override
            public int commOpen() {
                return Ddi.ddi_com_open(5, attr);
            }

            @Override
            public void commClose() {
                Ddi.ddi_com_close(5);
            }

            @Override
            public int commWrite(byte[] buff, int len) {
                return Ddi.ddi_com_write(5, buff, len);
            }

            @Override
            public int commRead(byte[] buff, int len) {
                // Each read is capped at maxRead bytes. With serial(5), for example, a 20-byte
                // reply arrives in four reads, and the frame code must join them. A negative port
                // result counts as zero bytes read.
                return Math.max(0, Ddi.ddi_com_read(5, buff, Math.min(len, maxRead)));
            }

            @Override
            public void commClearBuffer() {
                Ddi.ddi_com_clear(5);
            }
        };
    }

    private static byte[] crypt(String algorithm, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        byte[] full = key;
        if (algorithm.startsWith("DESede")) {
            // A 16-byte DESede key becomes 24 bytes, K1 K2 K1: copyOf pads it with zeros, then the
            // first 8 bytes are copied into bytes 16 to 23.
            full = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, full, 16, 8);
        }
        // SM4 comes from the BouncyCastle provider, which is passed in directly instead of being
        // registered.
        Cipher cipher = algorithm.startsWith("SM4") ? Cipher.getInstance(algorithm, new BouncyCastleProvider())
                : Cipher.getInstance(algorithm);
        // The key algorithm is the transformation up to the first '/', so "SM4/ECB/NoPadding"
        // gives "SM4".
        SecretKeySpec spec = new SecretKeySpec(full, algorithm.substring(0, algorithm.indexOf('/')));
        // Without an IV the cipher runs in ECB; CBC, as in the MAC check, needs one.
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    private static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        return crypt("DESede/ECB/NoPadding", mode, key, null, data);
    }

    private String next() throws InterruptedException {
        // Waits up to 10 s and returns null on timeout, so a missing callback fails the
        // assertEquals instead of hanging the test.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void pinPadKeysCipherAndMacOverUsb() throws Exception {
        // The same path goes to plugInto below, which ties the pad object to this listed device.
        usbDevice("/dev/bus/usb/001/002", 0x294A, 0x8A01);
        UsbPinPad pad = new UsbPinPad("4202SCPU", "PP100000001");
        pad.plugInto("/dev/bus/usb/001/002");
        PinPadDevice device = PinPadDevice.getInstance();
        assertEquals(0, device.open(app));
        assertEquals("4202SCPU", device.getDeviceInfo());
        assertEquals("PP100000001", device.getDeviceSn());

        byte[] data = ByteUtils.hexString2ByteArray("000102030405060708090A0B0C0D0E0F");
        // This is the key chain. KEK goes plain into master slot 1, and MASTER goes into slot 2
        // enciphered under KEK. calcByMasterKey(2) must then equal 3DES of data under MASTER,
        // which shows the pad deciphered it.
        assertEquals(0, device.writeMasterKey(1, KEK, 0));
        assertEquals(0, device.writeEncMasterKey(2, 1, 0, tdes(Cipher.ENCRYPT_MODE, KEK, MASTER)));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, MASTER, data), device.calcByMasterKey(2, data, 0, 0));
        // Master slot 7 was never written, so the call gives null.
        assertNull("no master key 7", device.calcByMasterKey(7, data, 0, 0));
        // Work key 9 goes under master slot 2 with last argument 0 and is used as 3DES below; work
        // key 10, with last argument 1, is used as SM4.
        assertEquals(0, device.writeWorkKey(2, 9, tdes(Cipher.ENCRYPT_MODE, MASTER, WORK), 0));
        // The last argument picks the direction: 1 enciphers and 0 deciphers. Setting the third
        // argument to 1 gives single DES with the first 8 bytes of WORK, as the check below
        // computes.
        byte[] cipher = device.desByWorkKey(9, data, 0, 1);
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, WORK, data), cipher);
        assertArrayEquals(data, device.desByWorkKey(9, cipher, 0, 0));
        assertArrayEquals(crypt("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(WORK, 8), null, data),
                device.desByWorkKey(9, data, 1, 1));
        assertEquals(0, device.writeWorkKey(2, 10, tdes(Cipher.ENCRYPT_MODE, MASTER, SM4_KEY), 1));
        assertArrayEquals(crypt("SM4/ECB/NoPadding", Cipher.ENCRYPT_MODE, SM4_KEY, null, data), device.sm4ByWorkKey(10, data, 1));
        assertNull("no work key 11", device.sm4ByWorkKey(11, data, 1));

        // 21 bytes, zero-padded to 24 to make three 8-byte MAC blocks.
        byte[] message = "AMOUNT=12.00;TERM=T01".getBytes(StandardCharsets.US_ASCII);
        byte[] padded = Arrays.copyOf(message, 24);
        byte[] cbc = crypt("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, WORK, new byte[8], padded);
        // Mode 1 is a 3DES CBC MAC from a zero IV, whose result is the last cipher block, bytes 16
        // to 23; null key info and 16 zero bytes give the same result.
        assertArrayEquals(Arrays.copyOfRange(cbc, 16, 24), device.calcMac(9, null, message, 0, 1));
        assertArrayEquals("a 16-byte key info", Arrays.copyOfRange(cbc, 16, 24), device.calcMac(9, new byte[16], message, 0, 1));
        // ECB MAC: XOR of the blocks in hex, its first half enciphered, XOR the second half, enciphered, in hex
        byte[] xor = new byte[8];
        for (int i = 0; i < 24; i++) {
            xor[i % 8] ^= padded[i];
        }
        byte[] hex = ByteUtils.byteArray2HexString(xor).toUpperCase().getBytes(StandardCharsets.US_ASCII);
        byte[] left = tdes(Cipher.ENCRYPT_MODE, WORK, Arrays.copyOf(hex, 8));
        for (int i = 0; i < 8; i++) {
            left[i] ^= hex[8 + i];
        }
        byte[] ecb = ByteUtils.byteArray2HexString(tdes(Cipher.ENCRYPT_MODE, WORK, left)).toUpperCase().getBytes(StandardCharsets.US_ASCII);
        // Mode 0 gives the first 8 ASCII hex characters of the last encipherment.
        assertArrayEquals(Arrays.copyOf(ecb, 8), device.calcMac(9, null, message, 0, 0));
        // Mode 2 is only checked for its 8-byte length.
        assertEquals(8, device.calcMac(9, null, message, 0, 2).length);

        byte[] random = new byte[16];
        assertEquals(0, device.getRandom(random));
        // Only the first 8 random bytes are checked, and only for not being all zero.
        assertNotEquals("0000000000000000", ByteUtils.byteArray2HexString(Arrays.copyOf(random, 8)));
        assertEquals(0, device.lcdDisplay(2, 0, false, "PIN?".getBytes()));
        assertEquals("PIN?", pad.lcdLine(1));
        assertEquals(0, device.lcdDisplay(4, 0, true, "PIN OK".getBytes()));
        assertEquals("PIN OK", pad.lcdLine(3));
        assertEquals("reverse video clears nothing", "PIN?", pad.lcdLine(1));
        device.cancel();
        device.close();
        // After close, the serial number is gone as well.
        assertTrue(device.isDeviceClosed());
        assertNull(device.getDeviceSn());
    }

    @Test
    public void pinPadPinEntryOverASerialLinkInSplitFrames() throws Exception {
        UsbPinPad pad = new UsbPinPad("4202SCPU", "PP100000001");
        Ddi.plugCom(5, pad);
        PinPadDevice device = PinPadDevice.getInstance();
        // serial(5) splits every reply into reads of at most 5 bytes, so each frame must be
        // rebuilt from pieces.
        assertEquals(0, device.open(serial(5)));
        // Here MASTER goes in plain, and work keys 5 (3DES) and 6 (SM4) are written under it.
        assertEquals(0, device.writeMasterKey(1, MASTER, 0));
        assertEquals(0, device.writeWorkKey(1, 5, tdes(Cipher.ENCRYPT_MODE, MASTER, WORK), 0));
        assertEquals(0, device.writeWorkKey(1, 6, tdes(Cipher.ENCRYPT_MODE, MASTER, SM4_KEY), 1));

        // The keys are queued on the pad before inputPin is called, and they still reach the
        // entry.
        pad.press("1234" + SerialPinPad.ENTER);
        // The callback deciphers the block with WORK; the result must be the format-0 block, with
        // ret 0.
        device.inputPin(5, 0, 4, 6, PAN, 5, (ret, block) -> events.add(ret + " " + ByteUtils.byteArray2HexString(
                uncheckedDecrypt("DESede/ECB/NoPadding", WORK, block))));
        assertEquals("0 " + PIN_1234, next());

        pad.press("1234" + SerialPinPad.ENTER);
        // An SM4 block is 16 bytes, and its first 8 hold the format-0 block.
        device.inputPin(6, 1, 4, 6, PAN, 5, (ret, block) -> events.add(ret + " " + ByteUtils.byteArray2HexString(
                Arrays.copyOf(uncheckedDecrypt("SM4/ECB/NoPadding", SM4_KEY, block), 8))));
        assertEquals("0 " + PIN_1234, next());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair rsa = generator.generateKeyPair();
        // toByteArray can add a leading zero sign byte, so the last 128 bytes are taken as the
        // 1024-bit modulus.
        byte[] modulus = ((RSAPublicKey) rsa.getPublic()).getModulus().toByteArray();
        pad.press("1234" + SerialPinPad.ENTER);
        // Exponent 65537; the block is RSA with PKCS#1 padding and is deciphered with the private
        // key. Failures go into events as text, so the assertion shows them instead of timing out.
        device.inputPinRsa(Arrays.copyOfRange(modulus, modulus.length - 128, modulus.length), 65537, 4, 6, PAN, 5, (ret, block) -> {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                events.add(ret + " " + ByteUtils.byteArray2HexString(cipher.doFinal(block)));
            } catch (Exception e) {
                events.add(e.toString());
            }
        });
        assertEquals("0 " + PIN_1234, next());

        // CANCEL after two digits ends the entry with -6.
        pad.press("12" + SerialPinPad.CANCEL);
        device.inputPin(5, 0, 4, 6, PAN, 5, (ret, block) -> events.add("cancel " + ret));
        assertEquals("cancel -6", next());
        // With no keys pressed and last argument 1, the callback gets -3.
        device.inputPin(5, 0, 4, 6, PAN, 1, (ret, block) -> events.add("none " + ret));
        assertEquals("none -3", next());

        // With port 5 unplugged nothing answers, so the key write returns non-zero.
        Ddi.plugCom(5, null);
        assertNotEquals("no pad answers", 0, device.writeEncMasterKey(3, 1, 0, new byte[16]));
    }

    private static byte[] uncheckedDecrypt(String algorithm, byte[] key, byte[] block) {
        try {
            return crypt(algorithm, Cipher.DECRYPT_MODE, key, null, block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aPadOfAnotherModelGetsTheOlderLayout() {
        // A pad reporting model K100 instead of 4202SCPU, on the same serial path.
        Ddi.plugCom(5, new UsbPinPad("K100", "PP2"));
        PinPadDevice device = PinPadDevice.getInstance();
        assertEquals(0, device.open(serial(512)));
        assertEquals("K100", device.getDeviceInfo());
        assertNull("MACs are a 4202SCPU command", device.calcMac(1, null, new byte[8], 0, 1));
        assertEquals("this pad refuses the older key command", -1, device.writeMasterKey(1, MASTER, 0));
    }

    /**
     * One candidate AID, plus the records the reader returns: 5A is the PAN, 57 the track 2
     * equivalent data and 50 the application label.
     */
    private static Ddi.EmvCard card() {
        Map<String, byte[]> data = new HashMap<>();
        data.put("5A", ByteUtils.hexString2ByteArray("6226090000000048"));
        data.put("57", ByteUtils.hexString2ByteArray("6226090000000048D30122011234567890F"));
        data.put("50", "UNIONPAY".getBytes());
        return new Ddi.EmvCard(Collections.singletonList(ByteUtils.hexString2ByteArray("A000000333010101")), data);
    }

    @Test
    public void readerPowersTheCardExchangesApdusAndReadsCodesAndIdentityCards() throws Exception {
        usbDevice("/dev/bus/usb/001/003", 0x294A, 0xB601);
        UsbCardReader reader = new UsbCardReader();
        reader.plugInto("/dev/bus/usb/001/003");
        ReaderDevice device = ReaderDevice.getInstance();
        assertEquals(0, device.open(app));
        assertNull("no card: the reader only searches", device.powerOn(300, false, false));
        reader.putCard(card());
        // With a card present, powerOn returns these six bytes, which are compared whole.
        assertArrayEquals(new byte[]{0x46, 0, 0x3B, 0x60, 0, 0}, device.powerOn(1000, false, false));
        assertEquals(0, device.active()[1]);
        byte[] response = new byte[256];
        int[] length = new int[1];
        // A SELECT by name (00 A4 04 00) of the 8-byte AID A000000333010101, with Le 00. length[0]
        // receives the reply length, and the reply's last two bytes are the status 9000.
        assertEquals(0, device.exchangeApdu(ByteUtils.hexString2ByteArray("00A4040008A00000033301010100"), response, length, 1000));
        assertEquals("9000", ByteUtils.byteArray2HexString(Arrays.copyOfRange(response, length[0] - 2, length[0])));
        assertEquals(0, device.powerOff());

        // The four flags passed to controlLed come out unchanged in reader.leds().
        assertTrue(device.controlLed(true, false, false, true) >= 0);
        assertArrayEquals(new boolean[]{true, false, false, true}, reader.leds());
        // One beeper call counts as one beep on the reader.
        assertEquals(0, device.beeper((byte) 2));
        assertEquals(1, reader.beeps());

        // startScan waits for a code; showCode presents one, and the callback gets ret 0 and the
        // code's text.
        device.startScan(5, (ret, code) -> events.add(ret + " " + new String(code)));
        reader.showCode("6901234567892");
        assertEquals("0 6901234567892", next());

        // searchCert gives -1 before an identity card is put in and 0 after; readCert then returns
        // all 600 bytes.
        device.searchCert(1, (ret, data) -> events.add("search " + ret));
        assertEquals("search -1", next());
        byte[] certificate = new byte[600];
        Arrays.fill(certificate, (byte) 0x35);
        reader.putIdCard(certificate);
        device.searchCert(1, (ret, data) -> events.add("search " + ret));
        assertEquals("search 0", next());
        device.readCert(2, (ret, data) -> events.add("read " + ret + " " + data.length));
        assertEquals("read 0 600", next());

        // The same device is reopened on serial(7), so each reply comes in reads of up to 7 bytes.
        device.close();
        Ddi.plugCom(5, reader);
        assertEquals(0, device.open(serial(7)));
        // READ RECORD of record 1, where P2 0x0C selects SFI 1 as (1 << 3) | 4; the reply starts
        // with 0x70, the record template tag.
        assertEquals(0, device.exchangeApdu(ByteUtils.hexString2ByteArray("00B2010C00"), response, length, 1000));
        assertEquals(0x70, response[0]);
    }

    @Test
    public void anOuterReaderSaleWithTheOnlinePinOnTheExternalPad() throws Exception {
        usbDevice("/dev/bus/usb/001/004", 0x294A, 0xB601);
        UsbCardReader reader = new UsbCardReader();
        reader.plugInto("/dev/bus/usb/001/004");
        reader.putCard(card());
        assertEquals(0, ReaderDevice.getInstance().open(app));
        SerialPinPad pinPad = new SerialPinPad("EP1");
        // The external PIN pad goes on serial port 0, which closeEverything unplugs afterwards.
        Ddi.plugCom(0, pinPad);

        DeviceEngine engine = APIProxy.getDeviceEngine(app);
        ExtPinPad extPad = engine.getExtPinPad();
        extPad.initExtPinPad(0, null);
        // Master slot 1 is DES with MASTER written plain; the PIN work key is WORK enciphered
        // under it, in ECB.
        assertEquals(0, extPad.writeMasterKey(1, ExtPinPadKeyAlgTypeEnum.DES, MASTER));
        assertEquals(0, extPad.writeWorkKey(1, com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum.PINKEY, ExtPinPadKeyAlgTypeEnum.DES,
                com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPadCipherModeEnum.ECB, null, tdes(Cipher.ENCRYPT_MODE, MASTER, WORK)));

        EmvHandler2 emv = engine.getEmvHandler2("outer");
        AidEntity aid = new AidEntity();
        aid.setAid("A000000333");
        aid.setOnlinePinCap(1);
        // The AID list is cleared first, so this one AID with online PIN set is the only one.
        emv.delAllAid();
        emv.setAidParaList(Collections.singletonList(aid));
        // The kernel is pointed at the outer reader for this sale and set back to the inner one in
        // finally, whatever the outcome.
        emv.initReader(ReaderTypeEnum.OUTER, 0);
        try {
            // The PIN keys are pressed before the sale starts, ready for onCardHolderInputPin.
            pinPad.press("1234" + SerialPinPad.ENTER);
            EmvTransConfigurationEntity sale = new EmvTransConfigurationEntity();
            sale.setEmvEntryModeEnum(EmvEntryModeEnum.EMV_ENTRY_MODE_CONTACTLESS);
            sale.setEmvProcessFlowEnum(EmvProcessFlowEnum.EMV_PROCESS_FLOW_STANDARD);
            sale.setTransAmount("800");
            assertEquals(0, emv.emvProcess(sale, new OnEmvProcessListener2() {
                @Override
                public void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect) {
                    emv.onSetSelAppResponse(1);
                }

                @Override
                public void onTransInitBeforeGPO() {
                    emv.onSetTransInitBeforeGPOResponse(true);
                }

                @Override
                public void onConfirmCardNo(CardInfoEntity cardInfo) {
                    events.add("card " + cardInfo.getCardNo());
                    emv.onSetConfirmCardNoResponse(true);
                }

                @Override
                public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) {
                    // PIN entry runs on the external pad under work key slot 1 in ISO 9564 format
                    // 0. The callback records the deciphered block, then answers the kernel, with
                    // success only when ret is 0.
                    extPad.inputPin(1, ExtPinPadKeyAlgTypeEnum.DES, PinAlgorithmModeEnum.ISO9564FMT0, 4, 6, PAN, 5, (ret, block) -> {
                        events.add("pin " + ret + " " + ByteUtils.byteArray2HexString(uncheckedDecrypt("DESede/ECB/NoPadding", WORK, block)));
                        emv.onSetPinInputResponse(ret == 0, false);
                    });
                }

                @Override
                public void onContactlessTapCardAgain() {
                }

                @Override
                public void onOnlineProc() {
                    EmvOnlineResultEntity result = new EmvOnlineResultEntity();
                    // Reject code "00" marks the online reply as approved.
                    result.setRejCode("00");
                    emv.onSetOnlineProcResponse(0, result);
                }

                @Override
                public void onPrompt(PromptEnum prompt) {
                }

                @Override
                public void onRemoveCard() {
                }

                @Override
                public void onFinish(int retCode, EmvProcessResultEntity entity) {
                    events.add("finish " + retCode);
                }
            }));
            // The events must come in this order: card confirmation, then PIN, then finish.
            assertEquals("card 6226090000000048", next());
            assertEquals("pin 0 " + PIN_1234, next());
            assertEquals("finish 0", next());
            // Tag 57 read back from the kernel must be the card's track 2 data unchanged.
            assertArrayEquals(card().data.get("57"), emv.getTlv(new byte[]{0x57}, EmvDataSourceEnum.FROM_KERNEL));
            // the sale powers the card off after onFinish
            for (int i = 0; i < 100 && PowerOnStatusKeeper.getInstance().isPowerOn(CardSlotTypeEnum.RF); i++) {
                Thread.sleep(20);
            }
        } finally {
            emv.initReader(ReaderTypeEnum.INNER, 0);
        }
    }

    @Test
    public void numberPadShowsWhatItIsSentAndHandsOutTheKeysPressed() throws Exception {
        usbDevice("/dev/bus/usb/001/005", 0x293A, 0x8B01);
        // The bytes given to UsbNumberPad are what getVersion returns.
        UsbNumberPad pad = new UsbNumberPad(new byte[]{1, 0, 2, 5});
        pad.plugInto("/dev/bus/usb/001/005");
        NumberDevice device = NumberDevice.getInstance();
        assertEquals(0, device.open(app));
        assertEquals(0, device.setLineDisplay(1, 0, 1, "合计 12.00"));
        assertEquals("合计 12.00", pad.line(0));
        device.clearScreen(1);
        assertNull(pad.line(0));
        assertEquals(0, device.setBackLightAndKeypadTone((byte) 3, true));
        assertTrue(pad.keyTone());
        assertEquals(0, device.setIconDisplay(true, true, 2));
        assertEquals(Integer.valueOf(0xFF), pad.icon(2));
        assertArrayEquals(new byte[]{1, 0, 2, 5}, device.getVersion());

        // key results come on the main looper, so the keys are awaited off it
        pad.press("7");
        new Thread(() -> events.add("key " + (char) device.getInputKey(3000))).start();
        // Runs queued main-looper work until the thread's key is in events.
        idleUntil(1);
        assertEquals("key 7", events.poll());
        // inputNumber calls back once per key, with the key's character at data[3]: pressing "12"
        // gives "0 1" and then "0 2".
        device.inputNumber(3000, (ret, data) -> events.add(ret + " " + (char) data[3]));
        pad.press("12");
        idleUntil(2);
        assertEquals("0 1", events.poll());
        assertEquals("0 2", events.poll());
        device.cancelInput();
        pad.press("5");
        // After cancelInput, getInputKey on the test's own thread still gets the next key, '5'.
        assertEquals("a key awaited on the main thread", '5', device.getInputKey(3000));

        device.close();
        // Reopened on port 5, the same pad gives the same version.
        Ddi.plugCom(5, pad);
        assertEquals(0, device.open(serial(512)));
        assertArrayEquals(new byte[]{1, 0, 2, 5}, device.getVersion());
    }

    @Test
    public void closingTheNumberPadDuringKeyInputThrowsOnNoThread() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Collects exceptions that no thread catches, to show that closing during inputNumber
        // throws none within 300 ms; the previous handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            usbDevice("/dev/bus/usb/001/007", 0x293A, 0x8B01);
            UsbNumberPad pad = new UsbNumberPad(new byte[]{1, 0, 2, 5});
            pad.plugInto("/dev/bus/usb/001/007");
            NumberDevice device = NumberDevice.getInstance();
            assertEquals(0, device.open(app));
            device.inputNumber(3000, (ret, data) -> events.add("key " + ret));
            pad.press("1");
            idleUntil(1);
            assertEquals("the input waits for keys", "key 0", events.poll());
            // Closes while the input is still waiting for more keys.
            device.close();
            Thread.sleep(300);
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Runs the paused main looper every 50 ms, at most 60 times (about 3 s), until events holds
     * count entries. If they never come it simply returns, and the following assertion fails.
     */
    private void idleUntil(int count) throws InterruptedException {
        for (int i = 0; i < 60 && events.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signaturePadSignsFinishesAndCancels() throws Exception {
        usbDevice("/dev/bus/usb/001/006", 0x293A, 0x3101);
        UsbSignPad pad = new UsbSignPad();
        pad.plugInto("/dev/bus/usb/001/006");
        ElecSignDevice device = ElecSignDevice.getInstance();
        assertEquals(0, device.open(app));
        // A signature drawn before the request is returned at once, and the prompt text reaches
        // the pad as pad.request().
        pad.sign(new byte[]{0x10, 0x20, 0x30});
        assertEquals(0, device.signature("PAY 12.00", 3000, (ret, data) -> events.add(ret + " " + ByteUtils.byteArray2HexString(data))));
        assertEquals("0 102030", next());
        assertEquals("PAY 12.00", pad.request());

        // the finish reply was taken, so the next signature starts clean; this one is drawn after the request
        assertEquals(0, device.signature("PAY 3.00", 3000, (ret, data) -> events.add(ret + " " + ByteUtils.byteArray2HexString(data))));
        Thread.sleep(300);
        pad.sign(new byte[]{0x40});
        assertEquals("0 40", next());
        assertEquals(0, device.signature("PAY 4.00", 3000, (ret, data) -> events.add("cancel " + ret)));
        Thread.sleep(300);
        // Cancelling on the pad while the signature waits ends the call with -6.
        pad.cancelOnPad();
        assertEquals("cancel -6", next());
        device.close();

        Ddi.plugCom(5, pad);
        assertEquals(0, device.open(serial(512)));
        pad.sign(new byte[]{0x50});
        device.signature("PAY 5.00", 3000, (ret, data) -> events.add(ret + " " + ByteUtils.byteArray2HexString(data)));
        assertEquals("0 50", next());
        // ElectronicSignComm is used directly on port 5 to ask for the last result; the 4-byte
        // buffer receives 00 50 00 00, with the last signature's byte 0x50 at index 1.
        ElectronicSignComm comm = new ElectronicSignComm(serial(512));
        byte[] last = new byte[4];
        assertEquals(CommResult.SUCCESS, comm.dealFrameData(Constant.FRAME_CMD_LAST_RESULT, null, Constant.FRAME_RESP_LAST_RESULT, last, 2));
        assertArrayEquals(new byte[]{0, 0x50, 0, 0}, last);
        // a port that gives two bytes a read
        ElectronicSignComm slow = new ElectronicSignComm(serial(2));
        last = new byte[4];
        // serial(2) gives two bytes per read, so the frame is joined from many reads and must
        // match the result of the one-read port.
        assertEquals(CommResult.SUCCESS, slow.dealFrameData(Constant.FRAME_CMD_LAST_RESULT, null, Constant.FRAME_RESP_LAST_RESULT, last, 2));
        assertArrayEquals(new byte[]{0, 0x50, 0, 0}, last);
        // The callback form gets the reply as the two bytes "0050", with ret 0.
        slow.dealFrameData(Constant.FRAME_CMD_LAST_RESULT, null, Constant.FRAME_RESP_LAST_RESULT,
                (ret, data) -> events.add(ret + " " + ByteUtils.byteArray2HexString(data)), 2);
        assertEquals("0 0050", next());
    }

    @Test
    public void aSignFrameWithABadLrcFails() {
        // dealFrameData on a line built from these bytes must give FAIL, not SUCCESS.
        CommInterface faulty = ProtocolTest.line(new byte[]{2, 0, 3, (byte) 0xB0, 0, 3, (byte) 0xB1});
        assertEquals(CommResult.FAIL, new ElectronicSignComm(faulty).dealFrameData(Constant.FRAME_CMD_SHAKE, null,
                Constant.FRAME_RESP_SHAKE, new byte[4], 2));
    }

    @Test
    public void mposFramesAreAnsweredAndAcknowledged() throws Exception {
        MPosDevice mpos = new MPosDevice("MP-10");
        Ddi.plugCom(5, mpos);
        CommInterface link = serial(512);
        // The link is opened here directly, with no device class around it.
        assertEquals(0, link.commOpen());
        // The subject delivers frames to the observers registered with it, and this observer
        // queues each one it is given.
        MPosSubject subject = new MPosSubject(link);
        BlockingQueue<MPosFrameData> frames = new LinkedBlockingQueue<>();
        MPosObserver observer = new MPosObserver(link) {
            @Override
            public void notifyMessage(MPosFrameData frameData) {
                frames.add(frameData);
            }
        };
        subject.registerObserver(observer);
        MPosFrameData request = new MPosFrameData();
        // A device-info request numbered 7; the reply must carry the same number.
        request.orderNo = 7;
        request.cmdClass = Constant.MPOS_CMD_CLASS_DEVICE;
        request.cmd = Constant.MPOS_CMD_DEVICE_INFO;
        observer.sendData(request);
        MPosFrameData reply = frames.poll(5, TimeUnit.SECONDS);
        subject.removeObserver(observer);
        assertEquals(7, reply.orderNo);
        // The reply data after its first byte is the model name.
        assertEquals("MP-10", new String(reply.data, 1, reply.data.length - 1));
        assertEquals("the terminal acknowledged the reply", 1, mpos.acksReceived());
        // Only one frame arrived for the one request.
        assertNull(frames.poll());
    }
}

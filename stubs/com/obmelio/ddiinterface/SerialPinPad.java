// Stand-in for the external PIN pad on a terminal serial port (a device, not on this machine).
// Plug it in with Ddi.plugCom(port, pad). It answers the "01" frames (ZeroOneDevice) the SDK
// sends the way the SDK reads them: an ack frame (13 20) alone, then a data frame, where the
// command asks for one.
// It keeps master and work keys (DES/3DES, SM4, AES) and 3DES DUKPT keys with their KSNs, and
// computes its answers from them (PadCrypto; an SM4 PIN key enciphers the PIN block padded with
// zeros to 16 bytes); it shows LCD text, an image path, four LEDs and the
// beeper's state. PIN, amount and key entry take the keys a caller pressed before (press()):
// digits, ENTER, CANCEL; with no finished entry it does not answer, and the SDK times out. An
// unknown command or a missing key is answered with status 01.
package com.obmelio.ddiinterface;

import com.dorvovan.common.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialPinPad extends ZeroOneDevice {
    public static final char ENTER = '\n';
    public static final char CANCEL = 0x1B;
    protected static final String CANCELLED = "cancelled";
    protected static final byte[] OK = {0x00};
    protected static final byte[] REFUSED = {0x01};

    protected static final class Key {
        final int type;
        final byte[] value;

        Key(int type, byte[] value) {
            this.type = type;
            this.value = value;
        }
    }

    private final String mSerialNumber;
    private final Map<Integer, Key> mMasterKeys = new HashMap<>();
    private final Map<Integer, Key> mWorkKeys = new HashMap<>();
    /** DUKPT slot (group * 10 + index): IPEK, KSN. */
    private final Map<Integer, byte[][]> mDukpt = new HashMap<>();
    private final ArrayDeque<Character> mKeys = new ArrayDeque<>();
    private final String[] mLcd = new String[8];
    private final boolean[] mLeds = new boolean[4];
    private boolean mBeeping;
    private String mImage;
    private int mMode;
    private byte[] mRandom = new byte[8];

    public SerialPinPad(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    /** Presses keys on the pad: digits, ENTER, CANCEL. */
    public synchronized void press(String keys) {
        for (char key : keys.toCharArray()) {
            mKeys.add(key);
        }
    }

    public synchronized String lcdLine(int line) {
        return mLcd[line];
    }

    public synchronized boolean[] leds() {
        return mLeds.clone();
    }

    public synchronized boolean isBeeping() {
        return mBeeping;
    }

    public synchronized String image() {
        return mImage;
    }

    public synchronized int mode() {
        return mMode;
    }

    protected static byte[] extendedAnswer(int sub, byte[] body) {
        return frame(0x12, 0xDD, PadCrypto.concat(new byte[]{(byte) sub}, body));
    }

    @Override
    protected synchronized List<byte[]> answer(int id, int cmd, byte[] data) {
        if (id == 0x13) {
            mKeys.clear();
            return answer(command(0x20));
        }
        if (id == 0x15 && cmd == 0xDC && data.length > 3) {
            return device(data);
        }
        if (id != 0x12 || (data.length == 0 && cmd != 0x8B)) {
            return answer(command(0x2F));
        }
        switch (cmd) {
            case 0xDD:
                return keys(data);
            case 0xDB:
                return display(data);
            case 0x8B:
                mRandom = data;
                return answer(command(0x20));
            case 0xE9:
                return offlinePin();
            default:
                return answer(command(0x2F));
        }
    }

    // ---- keys and cryptography (0xDD) ----

    protected Key key(boolean work, int index) {
        return (work ? mWorkKeys : mMasterKeys).get(index);
    }

    protected List<byte[]> keys(byte[] d) {
        int sub = unsigned(d[0]);
        switch (sub) {
            case 0x90: {
                byte[] value = Arrays.copyOfRange(d, 4, 4 + unsigned(d[3]));
                boolean valid = PadCrypto.type(unsigned(d[1]) < PadCrypto.SM4 ? PadCrypto.DES : unsigned(d[1]) == PadCrypto.SM4
                        ? PadCrypto.SM4 : PadCrypto.AES, value.length) == unsigned(d[1]);
                if (valid) {
                    mMasterKeys.put(unsigned(d[2]), new Key(unsigned(d[1]), value));
                }
                return answer(extendedAnswer(sub, valid ? OK : REFUSED));
            }
            case 0x91: {
                Key master = key(false, unsigned(d[2]));
                int ivLen = unsigned(d[7]);
                byte[] iv = unsigned(d[4]) == 1 ? Arrays.copyOfRange(d, 8, 8 + ivLen) : null;
                byte[] cipher = Arrays.copyOfRange(d, 8 + ivLen, 8 + ivLen + unsigned(d[5]));
                byte[] plain = master == null ? null : PadCrypto.crypt(master.type, master.value, false, iv, cipher);
                if (plain != null) {
                    mWorkKeys.put(unsigned(d[3]), new Key(unsigned(d[1]), plain));
                }
                return answer(extendedAnswer(sub, plain == null ? REFUSED : OK));
            }
            case 0x9F:
                return answer(extendedAnswer(sub, key(d[9] == 1, u16(d, 12)) == null ? REFUSED : OK));
            case 0x92:
            case 0x94: {
                Key key = key(d[1] == 1, unsigned(d[2]));
                int ivLen = unsigned(d[6]);
                byte[] iv = d[3] == 1 ? Arrays.copyOfRange(d, 7, 7 + ivLen) : null;
                byte[] src = Arrays.copyOfRange(d, 7 + ivLen, 7 + ivLen + u16(d, 4));
                byte[] out = key == null ? null : PadCrypto.crypt(key.type, key.value, true, iv, src);
                return answer(extendedAnswer(sub, out == null ? REFUSED : PadCrypto.concat(OK, out)));
            }
            case 0x93:
            case 0x95: {
                Key kek = key(d[1] == 1, unsigned(d[2]));
                int ivLen = unsigned(d[7]);
                byte[] iv = d[4] == 1 ? Arrays.copyOfRange(d, 8, 8 + ivLen) : null;
                byte[] src = Arrays.copyOfRange(d, 8 + ivLen, 8 + ivLen + u16(d, 5));
                byte[] plain = kek == null ? null : PadCrypto.crypt(kek.type, kek.value, false, iv, src);
                int type = plain == null ? -1 : PadCrypto.type(sub == 0x95 ? PadCrypto.AES
                        : kek.type == PadCrypto.SM4 ? PadCrypto.SM4 : PadCrypto.DES, plain.length);
                if (type >= 0) {
                    mMasterKeys.put(unsigned(d[3]), new Key(type, plain));
                }
                return answer(extendedAnswer(sub, type < 0 ? REFUSED : OK));
            }
            case 0xA6: {
                Key key = key(true, unsigned(d[1]));
                byte[] src = Arrays.copyOfRange(d, 7, 7 + u16(d, 4));
                if (key == null || key.type >= PadCrypto.SM4 || d[2] > 1) {
                    return answer(extendedAnswer(sub, REFUSED));
                }
                byte[] mac = d[2] == 0 ? PadCrypto.cbcMac(key.type, key.value, src) : PadCrypto.x919Mac(key.value, src);
                return answer(extendedAnswer(sub, PadCrypto.concat(OK, mac)));
            }
            case 0xA5:
                return onlinePin(d);
            default:
                return dukpt(sub, d);
        }
    }

    /**
     * The digits keyed up to ENTER ("" for none), CANCELLED, or null while no entry is finished
     * (the keys stay).
     */
    protected String entry(int maxLen) {
        if (!mKeys.contains(ENTER) && !mKeys.contains(CANCEL)) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (char key = mKeys.poll(); key != ENTER; key = mKeys.poll()) {
            if (key == CANCEL) {
                return CANCELLED;
            }
            if (Character.isDigit(key) && digits.length() < maxLen) {
                digits.append(key);
            }
        }
        return digits.toString();
    }

    /** The answer to a PIN entry not yet ended, cancelled or bypassed; null when a PIN was keyed. */
    protected static List<byte[]> unfinished(String pin) {
        if (pin == null) {
            return answer(command(0x20));
        }
        if (pin == CANCELLED) {
            return answer(command(0x20), command(0xBC));
        }
        return pin.isEmpty() ? answer(command(0x20), frame(0x12, 0xE5, OK)) : null;
    }

    private List<byte[]> onlinePin(byte[] d) {
        Key key = key(true, unsigned(d[3]));
        String pan = new String(d, 10, unsigned(d[9]), StandardCharsets.US_ASCII);
        String pin = entry(unsigned(d[5]));
        List<byte[]> unfinished = unfinished(pin);
        if (unfinished != null) {
            return unfinished;
        }
        if (key == null || key.type > PadCrypto.SM4 || pin.length() < unsigned(d[4])) {
            return answer(command(0x20), command(0xE4));
        }
        // an SM4 key enciphers the 8-byte block followed by 8 zero bytes
        byte[] block = PadCrypto.pinBlock(unsigned(d[2]), pin, pan);
        block = PadCrypto.crypt(key.type, key.value, true, null, Arrays.copyOf(block, PadCrypto.blockSize(key.type)));
        return answer(command(0x20), frame(0x12, 0xE5, PadCrypto.concat(new byte[]{0, (byte) block.length}, block)));
    }

    /** The offline PIN block (format 2) enciphered with the terminal's random as a DES key. */
    private List<byte[]> offlinePin() {
        String pin = entry(12);
        List<byte[]> unfinished = unfinished(pin);
        if (unfinished != null) {
            return unfinished;
        }
        byte[] cipher = PadCrypto.crypt(PadCrypto.DES, mRandom, true, null, PadCrypto.pinBlock(2, pin, ""));
        return answer(command(0x20), frame(0x12, 0xE5, PadCrypto.concat(new byte[]{1}, cipher)));
    }

    // ---- 3DES DUKPT ----

    private List<byte[]> dukpt(int sub, byte[] d) {
        if (sub == 0xA7) {
            byte[] key = Arrays.copyOfRange(d, 8, 8 + unsigned(d[7]));
            byte[] ksn = Arrays.copyOfRange(d, 9 + key.length, 9 + key.length + unsigned(d[8 + key.length]));
            if (d[2] != 0 || key.length != 16 || ksn.length != 10) {
                return answer(extendedAnswer(sub, REFUSED));
            }
            mDukpt.put(unsigned(d[5]) * 10 + unsigned(d[6]), new byte[][]{d[4] == 2 ? PadCrypto.dukptIpek(key, ksn) : key, ksn});
            return answer(extendedAnswer(sub, OK));
        }
        int at = sub == 0xA8 || sub == 0xA9 || sub == 0xAC ? 3 : sub == 0xAB ? 4 : 6;
        byte[][] slot = mDukpt.get(unsigned(d[at]) * 10 + unsigned(d[at + 1]));
        if (slot == null || d[2] != 0) {
            return answer(extendedAnswer(sub, REFUSED));
        }
        byte[] ksn = slot[1];
        byte[] key = PadCrypto.dukptKey(slot[0], ksn);
        switch (sub) {
            case 0xA8:
                return answer(extendedAnswer(sub, PadCrypto.concat(new byte[]{0, 10}, ksn)));
            case 0xA9: {
                int counter = (ksn[7] & 0x1F) << 16 | unsigned(ksn[8]) << 8 | unsigned(ksn[9]);
                do {
                    counter++;
                } while (Integer.bitCount(counter) > 10);
                if (counter >= 1 << 21) {
                    return answer(extendedAnswer(sub, REFUSED));
                }
                ksn[7] = (byte) ((ksn[7] & 0xE0) | counter >> 16);
                ksn[8] = (byte) (counter >> 8);
                ksn[9] = (byte) counter;
                return answer(extendedAnswer(sub, OK));
            }
            case 0xAA:
            case 0xAD: {
                String pan = new String(d, 10, unsigned(d[9]), StandardCharsets.US_ASCII);
                String pin = entry(unsigned(d[11 + pan.length()]));
                if (pin == null) {
                    return answer(command(0x20));
                }
                if (pin == CANCELLED || (!pin.isEmpty() && pin.length() < unsigned(d[10 + pan.length()]))) {
                    return answer(command(0x20), extendedAnswer(sub, REFUSED));
                }
                byte[] block = pin.isEmpty() ? new byte[0] : PadCrypto.concat(new byte[]{8},
                        PadCrypto.crypt(1, PadCrypto.variant(key, 0xFF), true, null, PadCrypto.pinBlock(unsigned(d[4]), pin, pan)));
                return answer(command(0x20), extendedAnswer(sub, PadCrypto.concat(OK, block)));
            }
            case 0xAB: {
                byte[] src = Arrays.copyOfRange(d, 10, 10 + u16(d, 8));
                byte[] macKey = PadCrypto.variant(key, 0xFF00);
                byte[] mac;
                if (d[6] == 4) {
                    mac = PadCrypto.cbcMac(1, macKey, src);
                } else if (d[6] == 3) {
                    byte[] xor = new byte[8];
                    for (int i = 0; i + 8 <= src.length; i += 8) {
                        xor = ByteUtils.xor8(xor, Arrays.copyOfRange(src, i, i + 8));
                    }
                    mac = PadCrypto.crypt(1, macKey, true, null, xor);
                } else {
                    mac = PadCrypto.x919Mac(macKey, src);
                }
                return answer(extendedAnswer(sub, PadCrypto.concat(new byte[]{0, 8}, mac)));
            }
            case 0xAC: {
                int ivLen = unsigned(d[7]);
                byte[] iv = d[5] == 1 ? Arrays.copyOfRange(d, 8, 8 + ivLen) : null;
                int len = u16(d, 8 + ivLen);
                byte[] src = Arrays.copyOfRange(d, 10 + ivLen, 10 + ivLen + len);
                byte[] out = PadCrypto.crypt(1, PadCrypto.variant(key, 0xFF0000), true, iv, src);
                return answer(extendedAnswer(sub, out == null ? REFUSED
                        : PadCrypto.concat(new byte[]{0, (byte) (len >> 8), (byte) len}, out)));
            }
            default:
                return answer(extendedAnswer(sub, REFUSED));
        }
    }

    // ---- display, LEDs, entry (0xDB) ----

    private List<byte[]> display(byte[] d) {
        int sub = unsigned(d[0]);
        switch (sub) {
            case 0x04:
                return answer(command(0x20), frame(0x12, 0xDB, PadCrypto.concat(new byte[]{4, 0},
                        mSerialNumber.getBytes(StandardCharsets.US_ASCII))));
            case 0xA0: {
                if (d[4] == 1) {
                    Arrays.fill(mLcd, null);
                }
                int end = 5;
                while (end < d.length && d[end] != 0) {
                    end++;
                }
                mLcd[unsigned(d[1]) % mLcd.length] = new String(d, 5, end - 5, StandardCharsets.UTF_8);
                return answer(command(0x20), frame(0x12, 0xDB, new byte[]{(byte) 0xA0, 0}));
            }
            case 0xA1:
                mImage = new String(d, 17, d.length - 18, StandardCharsets.UTF_8);
                return answer(command(0x20), frame(0x12, 0xDB, new byte[]{(byte) 0xA1, 0}));
            case 0xB0:
                Arrays.fill(mLcd, null);
                return answer(command(0x20));
            case 0x69:
                for (int i = 0; i < 4; i++) {
                    mLeds[i] = d[1 + i] == 1;
                }
                return answer(frame(0x12, 0xDB, new byte[]{0x69, 0}));
            case 0xB1:
                mMode = unsigned(d[1]);
                return answer(command(0x20), frame(0x12, 0xDB, new byte[]{(byte) 0xB1, 0}));
            case 0xB2: {
                String amount = entry(12);
                if (amount == null) {
                    return none();
                }
                if (amount == CANCELLED) {
                    return answer(frame(0x12, 0xDB, REFUSED));
                }
                return answer(frame(0x12, 0xDB, PadCrypto.concat(OK, PadCrypto.hex(("000000000000" + amount).substring(amount.length())))));
            }
            case 0xB3: {
                while (!mKeys.isEmpty()) {
                    char key = mKeys.poll();
                    for (int i = 0; i < unsigned(d[1]); i++) {
                        if (d[2 + i] == (byte) key) {
                            return answer(frame(0x12, 0xDB, new byte[]{(byte) key}));
                        }
                    }
                }
                return none();
            }
            default:
                return answer(frame(0x12, 0xDB, REFUSED));
        }
    }

    // ---- device functions (frame 0x15, command 0xDC) ----

    private static void tlv(ByteArrayOutputStream out, int tag, String value) {
        out.write(tag);
        out.write(value.length());
        out.write(value.getBytes(StandardCharsets.US_ASCII), 0, value.length());
    }

    private List<byte[]> device(byte[] d) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(d, 0, 4);
        if (d[3] == 0x12 && d.length > 6) {
            // Only the beeper's state is recorded here, and only byte 6 of the data is read; no
            // sound is made, unlike a real pad.
            mBeeping = d[6] == 0x21;
            out.write(0);
        } else if (d[3] == 0x18) {
            tlv(out, 0, "BOOT-1.0.0");
            tlv(out, 1, "CORE-1.2.0");
            tlv(out, 3, "APP-2.3.1");
            tlv(out, 6, "HW-A");
        } else {
            out.write(1);
        }
        List<byte[]> chunks = new ArrayList<>();
        chunks.add(command(0x20));
        chunks.add(frame(0x15, 0xDC, out.toByteArray()));
        return chunks;
    }
}

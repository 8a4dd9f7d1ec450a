// Stand-in for a MIFARE DESFire EV1 card in the terminal's contactless field (a device, not on this
// machine), reached through the CardsJni pass-through with native commands wrapped as ISO 7816-4
// APDUs (90 cmd 00 00 Lc data 00; answers data 91 status). It keeps the PICC master key (DES zeros
// at first), applications with their keys, key settings, ISO file IDs and DF names, and files:
// standard and backup data, value and linear and cyclic record files, where backup, value and
// record changes show only after CommitTransaction. It authenticates (0A legacy DES/2K3DES, 1A
// ISO, AA AES) by the challenge-response of the DESFire rules and then follows the session of the
// last authentication: after 1A/AA each command and answer is CMACed into the IV, MAC mode carries
// 8 bytes of CMAC, enciphered mode is data, CRC32 and zero padding in CBC; after 0A MAC mode
// carries a 4-byte CBC-MAC and enciphered data carries CRC16, the terminal deciphering to send.
// Data commands use the file's communication mode (plain with free access or no session). Access
// rights, key settings and value limits are checked; errors are DESFire status codes.
package com.dorvovan.libcards;

import com.dorvovan.common.ByteUtils;
import com.obmelio.ddiinterface.PadCrypto;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class DesfireCard {
    static final int OK = 0x00;
    static final int INTEGRITY = 0x1E;
    static final int ILLEGAL_COMMAND = 0x1C;
    static final int NO_SUCH_KEY = 0x40;
    static final int LENGTH = 0x7E;
    static final int PERMISSION = 0x9D;
    static final int PARAMETER = 0x9E;
    static final int NO_APPLICATION = 0xA0;
    static final int AUTHENTICATION = 0xAE;
    static final int MORE = 0xAF;
    static final int BOUNDARY = 0xBE;
    static final int DUPLICATE = 0xDE;
    static final int NO_FILE = 0xF0;
    private static final int CAPACITY = 4096;
    private static final int NONE = 0;
    private static final int LEGACY = 1;
    private static final int ISO = 2;
    private static final int AES = 3;

    private static final class App {
        byte[] aid;
        int keySettings;
        /** 0x00 DES/2K3DES, 0x40 3K3DES, 0x80 AES. */
        int keyType;
        byte[][] keys;
        int[] versions;
        byte[] isoFileId;
        byte[] dfName;
        final Map<Integer, DesFile> files = new TreeMap<>();
    }

    private static final class DesFile {
        int type;
        int comm;
        int access;
        byte[] isoFileId;
        byte[] data;
        byte[] pendingData;
        int value;
        Integer pendingValue;
        int lower;
        int upper;
        boolean limitedEnabled;
        int limited;
        int debited;
        int recordSize;
        int maxRecords;
        List<byte[]> records = new ArrayList<>();
        List<byte[]> pendingRecords;
        boolean newRecord = true;
    }

    /** A command's answer: its status and what goes on the wire before it. */
    private static final class Answer {
        final int status;
        final byte[] data;

        Answer(int status, byte[] data) {
            this.status = status;
            this.data = data;
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mUid;
    private final App mPicc = new App();
    private final Map<String, App> mApps = new LinkedHashMap<>();
    private final Map<Integer, byte[]> mConfiguration = new TreeMap<>();
    private final ArrayDeque<byte[]> mMore = new ArrayDeque<>();
    private App mCurrent = mPicc;
    private int mAuth = NONE;
    private int mAuthKey;
    private byte[] mSession;
    private byte[] mIv;
    private int mPendingAuth;
    private byte[] mRndB;
    private byte[] mChallenge;

    public DesfireCard(byte[] uid7) {
        mUid = uid7.clone();
        mPicc.aid = new byte[3];
        mPicc.keySettings = 0x0F;
        mPicc.keys = new byte[][]{new byte[16]};
        mPicc.versions = new int[1];
    }

    /** What was set with SetConfiguration under an option, deciphered. */
    public synchronized byte[] configuration(int option) {
        return mConfiguration.get(option);
    }

    // ---- APDUs ----

    synchronized byte[] exchange(byte[] apdu) {
        // Only the native-wrapped class 90 is taken here, and any other class gets 6E00. A real
        // DESFire EV1 card also accepts the ISO 7816-4 commands of class 00, such as SELECT FILE
        // and READ BINARY, which this stub refuses.
        if (apdu.length < 5 || apdu[0] != (byte) 0x90) {
            return new byte[]{0x6E, 0x00};
        }
        int cmd = apdu[1] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        Answer answer;
        if (cmd == MORE && mPendingAuth != 0) {
            answer = finishAuthentication(data);
        } else if (cmd == MORE && !mMore.isEmpty()) {
            // Only GetVersion and GetDFNames queue frames here; every other answer comes back in
            // one response, however long, and a command's data is read whole from a single APDU. A
            // real DESFire card limits each frame and splits longer data into AF-chained frames in
            // both directions.
            byte[] frame = mMore.poll();
            answer = new Answer(mMore.isEmpty() ? OK : MORE, frame);
        } else {
            mPendingAuth = 0;
            mMore.clear();
            try {
                answer = command(cmd, data);
            } catch (ArrayIndexOutOfBoundsException e) {
                answer = new Answer(LENGTH, new byte[0]);
            }
        }
        if (answer.status != OK && answer.status != MORE) {
            reset();
        }
        return PadCrypto.concat(answer.data, new byte[]{(byte) 0x91, (byte) answer.status});
    }

    private void reset() {
        mAuth = NONE;
        mSession = null;
        mIv = null;
    }

    private static Answer status(int status) {
        return new Answer(status, new byte[0]);
    }

    // ---- cryptography ----

    private static int keyLength(int keyType) {
        return keyType == 0x40 ? 24 : 16;
    }

    private static byte[] crypt(boolean aes, byte[] key, boolean encrypt, byte[] iv, byte[] data) {
        return PadCrypto.crypt(aes ? PadCrypto.AES : PadCrypto.type(PadCrypto.DES, key.length), key, encrypt, iv, data);
    }

    private boolean ev1() {
        return mAuth == ISO || mAuth == AES;
    }

    private int block() {
        return mAuth == AES ? 16 : 8;
    }

    private byte[] pad(byte[] data) {
        return Arrays.copyOf(data, (data.length + block() - 1) / block() * block());
    }

    private byte[] cbc(boolean encrypt, byte[] data) {
        byte[] out = crypt(mAuth == AES, mSession, encrypt, mIv, data);
        byte[] cipher = encrypt ? out : data;
        mIv = Arrays.copyOfRange(cipher, cipher.length - block(), cipher.length);
        return out;
    }

    private byte[] cmac(byte[] data) {
        int n = block();
        byte[] k1 = shiftLeft(crypt(mAuth == AES, mSession, true, null, new byte[n]));
        byte[] k2 = shiftLeft(k1);
        boolean whole = data.length > 0 && data.length % n == 0;
        byte[] padded = Arrays.copyOf(data, whole ? data.length : (data.length / n + 1) * n);
        if (!whole) {
            padded[data.length] = (byte) 0x80;
        }
        byte[] subKey = whole ? k1 : k2;
        for (int i = 0; i < n; i++) {
            padded[padded.length - n + i] ^= subKey[i];
        }
        cbc(true, padded);
        return mIv.clone();
    }

    private static byte[] shiftLeft(byte[] in) {
        int n = in.length;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) ((in[i] << 1) | (i + 1 < n ? (in[i + 1] & 0xFF) >> 7 : 0));
        }
        if ((in[0] & 0x80) != 0) {
            out[n - 1] ^= (byte) (n == 16 ? 0x87 : 0x1B);
        }
        return out;
    }

    private byte[] legacyMac(byte[] data) {
        byte[] cipher = crypt(false, mSession, true, new byte[8], pad(data));
        return Arrays.copyOfRange(cipher, cipher.length - 8, cipher.length - 4);
    }

    /** The inverse of the terminal's send mode: each block enciphered, XOR the previous cipher block. */
    private byte[] receiveSendMode(byte[] data) {
        byte[] out = new byte[data.length];
        byte[] previous = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            byte[] y = Arrays.copyOfRange(data, i, i + 8);
            System.arraycopy(ByteUtils.xor8(crypt(false, mSession, true, null, y), previous), 0, out, i, 8);
            previous = y;
        }
        return out;
    }

    static byte[] crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        long value = ~crc.getValue();
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static byte[] crc16(byte[] data) {
        int crc = 0x6363;
        for (byte b : data) {
            int ch = (b ^ crc) & 0xFF;
            ch = (ch ^ (ch << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (ch << 8) ^ (ch << 3) ^ (ch >> 4)) & 0xFFFF;
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    /** The shortest prefix of plain that its CRC (over head and the prefix) and then only padding follow; null if none. */
    private byte[] checked(byte[] head, byte[] plain, boolean crc32) {
        int crcLength = crc32 ? 4 : 2;
        for (int n = 0; n + crcLength <= plain.length; n++) {
            byte[] data = Arrays.copyOf(plain, n);
            byte[] crc = crc32 ? crc32(PadCrypto.concat(head, data)) : crc16(data);
            if (Arrays.equals(crc, Arrays.copyOfRange(plain, n, n + crcLength))
                    && Arrays.equals(new byte[plain.length - n - crcLength], Arrays.copyOfRange(plain, n + crcLength, plain.length))) {
                return data;
            }
        }
        return null;
    }

    /** The data of a command as the session sent it in mode; null when it does not check out. */
    private byte[] incoming(int cmd, byte[] header, byte[] rest, int mode) {
        byte[] head = PadCrypto.concat(new byte[]{(byte) cmd}, header);
        if (mode == 3 && mAuth != NONE) {
            if (rest.length == 0 || rest.length % block() != 0) {
                return null;
            }
            return ev1() ? checked(head, cbc(false, rest), true) : checked(new byte[0], receiveSendMode(rest), false);
        }
        if (ev1()) {
            byte[] data = mode == 1 ? Arrays.copyOf(rest, Math.max(0, rest.length - 8)) : rest;
            byte[] mac = cmac(PadCrypto.concat(head, data));
            return mode != 1 || Arrays.equals(Arrays.copyOf(mac, 8), Arrays.copyOfRange(rest, data.length, rest.length)) ? data : null;
        }
        if (mode == 1 && mAuth == LEGACY) {
            byte[] data = Arrays.copyOf(rest, Math.max(0, rest.length - 4));
            return Arrays.equals(legacyMac(data), Arrays.copyOfRange(rest, data.length, rest.length)) ? data : null;
        }
        return rest;
    }

    /** An answer of status 00 with data sent in mode. */
    private Answer outgoing(byte[] data, int mode) {
        if (ev1()) {
            if (mode == 3) {
                return new Answer(OK, cbc(true, pad(PadCrypto.concat(data, crc32(PadCrypto.concat(data, new byte[]{0}))))));
            }
            byte[] mac = cmac(PadCrypto.concat(data, new byte[]{0}));
            return new Answer(OK, mode == 1 ? PadCrypto.concat(data, Arrays.copyOf(mac, 8)) : data);
        }
        if (mAuth == LEGACY && mode == 3) {
            return new Answer(OK, crypt(false, mSession, true, new byte[8], pad(PadCrypto.concat(data, crc16(data)))));
        }
        return new Answer(OK, mode == 1 && mAuth == LEGACY ? PadCrypto.concat(data, legacyMac(data)) : data);
    }

    private Answer ok() {
        return outgoing(new byte[0], 0);
    }

    // ---- authentication ----

    private Answer startAuthentication(int cmd, int keyNo) {
        reset();
        if (keyNo >= mCurrent.keys.length) {
            return status(NO_SUCH_KEY);
        }
        byte[] key = mCurrent.keys[keyNo];
        boolean aes = mCurrent.keyType == 0x80;
        if ((cmd == 0xAA) != aes || (cmd == 0x0A && mCurrent.keyType != 0)) {
            return status(AUTHENTICATION);
        }
        mRndB = new byte[aes || key.length == 24 ? 16 : 8];
        mRandom.nextBytes(mRndB);
        mChallenge = crypt(aes, key, true, cmd == 0x0A ? null : new byte[aes ? 16 : 8], mRndB);
        mPendingAuth = cmd;
        mAuthKey = keyNo;
        return new Answer(MORE, mChallenge);
    }

    private Answer finishAuthentication(byte[] token) {
        int cmd = mPendingAuth;
        mPendingAuth = 0;
        byte[] key = mCurrent.keys[mAuthKey];
        boolean aes = cmd == 0xAA;
        int cipherBlock = aes ? 16 : 8;
        if (token.length != 2 * mRndB.length) {
            return status(AUTHENTICATION);
        }
        byte[] rndA;
        byte[] rotatedB;
        if (cmd == 0x0A) {
            byte[] d1 = Arrays.copyOf(token, 8);
            rndA = crypt(false, key, true, null, d1);
            rotatedB = ByteUtils.xor8(crypt(false, key, true, null, Arrays.copyOfRange(token, 8, 16)), d1);
        } else {
            byte[] plain = crypt(aes, key, false, Arrays.copyOfRange(mChallenge, mChallenge.length - cipherBlock, mChallenge.length), token);
            rndA = Arrays.copyOf(plain, mRndB.length);
            rotatedB = Arrays.copyOfRange(plain, mRndB.length, plain.length);
        }
        if (!Arrays.equals(rotatedB, rotate(mRndB))) {
            return status(AUTHENTICATION);
        }
        byte[] answer = crypt(aes, key, true, cmd == 0x0A ? null
                : Arrays.copyOfRange(token, token.length - cipherBlock, token.length), rotate(rndA));
        boolean singleDes = Arrays.equals(Arrays.copyOf(key, 8), Arrays.copyOfRange(key, 8, 16));
        ByteArrayOutputStream session = new ByteArrayOutputStream();
        int[] parts = aes ? new int[]{0, 12} : key.length == 24 ? new int[]{0, 6, 12} : singleDes ? new int[]{0} : new int[]{0, 4};
        for (int at : parts) {
            session.write(rndA, at, 4);
            session.write(mRndB, at, 4);
        }
        mSession = session.toByteArray();
        mAuth = cmd == 0x0A ? LEGACY : aes ? AES : ISO;
        mIv = new byte[block()];
        return new Answer(OK, answer);
    }

    private static byte[] rotate(byte[] data) {
        byte[] out = Arrays.copyOfRange(data, 1, data.length + 1);
        out[data.length - 1] = data[0];
        return out;
    }

    private boolean allowed(int keyNo) {
        return keyNo == 0xE || (mAuth != NONE && keyNo == mAuthKey);
    }

    private boolean master() {
        return mAuth != NONE && mAuthKey == 0;
    }

    // ---- commands ----

    private static int le(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | (data[offset + i] & 0xFF);
        }
        return value;
    }

    private static byte[] le(int value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    private Answer command(int cmd, byte[] d) {
        switch (cmd) {
            case 0x0A:
            case 0x1A:
            case 0xAA:
                return startAuthentication(cmd, d[0] & 0xFF);
            case 0x5A: {
                App app = Arrays.equals(d, new byte[3]) ? mPicc : mApps.get(ByteUtils.byteArray2HexString(d));
                reset();
                if (app == null) {
                    return status(NO_APPLICATION);
                }
                mCurrent = app;
                return status(OK);
            }
            case 0xC4:
                return changeKey(d[0] & 0xFF, Arrays.copyOfRange(d, 1, d.length));
            case 0x54:
            case 0x5C:
                return encipheredSetting(cmd, d);
            case 0x3D:
            case 0x3B:
            case 0x0C:
            case 0xDC:
            case 0x1C:
                return fileWrite(cmd, d);
            default:
                break;
        }
        if (incoming(cmd, d, new byte[0], 0) == null) {
            return status(INTEGRITY);
        }
        switch (cmd) {
            case 0x60: {
                // hardware, software (vendor, type, subtype, version, storage, protocol), UID, batch, week, year
                byte[] all = PadCrypto.concat(PadCrypto.hex("0401010100180504010101041805"),
                        PadCrypto.concat(mUid, PadCrypto.hex("BA5E0000011526")));
                // Every card of this class reports the same fixed hardware, software and
                // production bytes; only the UID comes from the constructor, whereas a real card
                // reports its own.
                outgoing(all, 0);
                mMore.add(Arrays.copyOfRange(all, 7, 14));
                mMore.add(Arrays.copyOfRange(all, 14, 28));
                return new Answer(MORE, Arrays.copyOf(all, 7));
            }
            case 0x6E:
                // Free memory here is 4096 less a flat 32 bytes per application and per file plus
                // each file's contents, with no per-application key storage. A real card allocates
                // file memory in 32-byte blocks, so its figure differs from this one.
                return outgoing(le(CAPACITY - used(), 3), 0);
            case 0xFC:
                if (mCurrent != mPicc || !master()) {
                    return status(PERMISSION);
                }
                mApps.clear();
                return ok();
            case 0x51:
                return ev1() ? outgoing(mUid, 3) : status(PERMISSION);
            case 0x45:
                return outgoing(new byte[]{(byte) mCurrent.keySettings, (byte) (mCurrent.keys.length | mCurrent.keyType)}, 0);
            case 0x64:
                return d[0] < mCurrent.keys.length ? outgoing(new byte[]{(byte) mCurrent.versions[d[0]]}, 0) : status(NO_SUCH_KEY);
            case 0xCA:
                return createApplication(d);
            case 0xDA: {
                String aid = ByteUtils.byteArray2HexString(d);
                if (!mApps.containsKey(aid)) {
                    return status(NO_APPLICATION);
                }
                if (mCurrent != mPicc || !master()) {
                    return status(PERMISSION);
                }
                mApps.remove(aid);
                return ok();
            }
            case 0x6A: {
                if (mCurrent != mPicc || ((mPicc.keySettings & 0x02) == 0 && !master())) {
                    return status(PERMISSION);
                }
                ByteArrayOutputStream aids = new ByteArrayOutputStream();
                for (App app : mApps.values()) {
                    aids.write(app.aid, 0, 3);
                }
                return outgoing(aids.toByteArray(), 0);
            }
            case 0x6D: {
                List<byte[]> names = new ArrayList<>();
                for (App app : mApps.values()) {
                    if (app.isoFileId != null) {
                        names.add(PadCrypto.concat(PadCrypto.concat(app.aid, app.isoFileId), app.dfName == null ? new byte[0] : app.dfName));
                    }
                }
                if (mCurrent != mPicc || names.isEmpty()) {
                    return mCurrent != mPicc ? status(PERMISSION) : ok();
                }
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] name : names) {
                    all.write(name, 0, name.length);
                }
                outgoing(all.toByteArray(), 0);
                mMore.addAll(names.subList(1, names.size()));
                return new Answer(names.size() > 1 ? MORE : OK, names.get(0));
            }
            case 0xC7:
            case 0xA7:
                for (DesFile file : mCurrent.files.values()) {
                    transact(file, cmd == 0xC7);
                }
                return ok();
            default:
                return fileCommand(cmd, d);
        }
    }

    private int used() {
        int used = 0;
        for (App app : mApps.values()) {
            used += 32;
            for (DesFile file : app.files.values()) {
                used += 32 + (file.type < 2 ? file.data.length : file.type == 2 ? 4 : file.recordSize * file.maxRecords);
            }
        }
        return used;
    }

    private Answer createApplication(byte[] d) {
        if (mCurrent != mPicc) {
            return status(PERMISSION);
        }
        if ((mPicc.keySettings & 0x04) == 0 && !master()) {
            return status(PERMISSION);
        }
        String aid = ByteUtils.byteArray2HexString(Arrays.copyOf(d, 3));
        if (mApps.containsKey(aid)) {
            return status(DUPLICATE);
        }
        int keyCount = d[4] & 0x0F;
        int keyType = d[4] & 0xC0;
        if (keyCount < 1 || keyCount > 14 || keyType == 0xC0) {
            return status(PARAMETER);
        }
        App app = new App();
        app.aid = Arrays.copyOf(d, 3);
        app.keySettings = d[3] & 0xFF;
        app.keyType = keyType;
        app.keys = new byte[keyCount][keyLength(keyType)];
        app.versions = new int[keyCount];
        if ((d[4] & 0x20) != 0 && d.length >= 7) {
            app.isoFileId = Arrays.copyOfRange(d, 5, 7);
            app.dfName = d.length > 7 ? Arrays.copyOfRange(d, 7, d.length) : null;
        }
        mApps.put(aid, app);
        return ok();
    }

    /** ChangeKeySettings (54) and SetConfiguration (5C): data enciphered with the session. */
    private Answer encipheredSetting(int cmd, byte[] d) {
        byte[] header = cmd == 0x5C ? Arrays.copyOf(d, 1) : new byte[0];
        if (mAuth == NONE || !master() || (cmd == 0x5C && mCurrent != mPicc)
                || (cmd == 0x54 && (mCurrent.keySettings & 0x08) == 0)) {
            return status(PERMISSION);
        }
        byte[] data = incoming(cmd, header, Arrays.copyOfRange(d, header.length, d.length), 3);
        if (data == null || data.length == 0) {
            return status(INTEGRITY);
        }
        if (cmd == 0x54) {
            mCurrent.keySettings = data[0] & 0xFF;
        } else {
            // The deciphered option data is only stored for configuration() to hand back and
            // changes nothing in how this stub behaves. On a real card, SetConfiguration takes
            // effect, for example by disabling FormatPICC or switching on the random UID.
            mConfiguration.put(header[0] & 0xFF, data);
        }
        return ok();
    }

    private Answer changeKey(int keyNoByte, byte[] cryptogram) {
        int keyNo = keyNoByte & 0x0F;
        if (mAuth == NONE || keyNo >= mCurrent.keys.length || cryptogram.length % block() != 0) {
            return status(mAuth == NONE ? PERMISSION : keyNo >= mCurrent.keys.length ? NO_SUCH_KEY : LENGTH);
        }
        int rights = mCurrent.keySettings >> 4;
        boolean mayChange = keyNo == 0 ? master() && (mCurrent.keySettings & 0x01) != 0
                : rights == 0xE ? mAuthKey == keyNo : rights != 0xF && mAuthKey == rights;
        if (!mayChange) {
            return status(PERMISSION);
        }
        int keyType = mCurrent == mPicc && keyNo == 0 ? keyNoByte & 0xC0 : mCurrent.keyType;
        int length = keyLength(keyType);
        boolean aes = keyType == 0x80;
        boolean same = keyNo == mAuthKey;
        byte[] plain = ev1() ? cbc(false, cryptogram) : receiveSendMode(cryptogram);
        int bodyLength = length + (aes ? 1 : 0);
        int crcLength = ev1() ? 4 : 2;
        if (plain.length < bodyLength + crcLength * (same ? 1 : 2)) {
            return status(INTEGRITY);
        }
        byte[] body = Arrays.copyOf(plain, bodyLength);
        byte[] crc = Arrays.copyOfRange(plain, bodyLength, bodyLength + crcLength);
        byte[] key = Arrays.copyOf(body, length);
        if (!same) {
            key = ByteUtils.xor8(key, Arrays.copyOf(mCurrent.keys[keyNo], length));
        }
        byte[] expected = ev1() ? crc32(PadCrypto.concat(new byte[]{(byte) 0xC4, (byte) keyNoByte}, body)) : crc16(body);
        byte[] keyCrc = Arrays.copyOfRange(plain, bodyLength + crcLength, bodyLength + 2 * crcLength);
        if (!Arrays.equals(crc, expected) || (!same && !Arrays.equals(keyCrc, ev1() ? crc32(key) : crc16(key)))) {
            return status(INTEGRITY);
        }
        mCurrent.keys[keyNo] = key;
        if (mCurrent == mPicc) {
            mPicc.keyType = keyType;
        }
        int version = 0;
        for (int i = 0; i < 8; i++) {
            version |= (key[i] & 1) << (7 - i);
        }
        mCurrent.versions[keyNo] = aes ? body[length] & 0xFF : version;
        if (same) {
            reset();
            return status(OK);
        }
        return ok();
    }

    // ---- files ----

    private DesFile file(byte[] d) {
        return mCurrent.files.get(d[0] & 0xFF);
    }

    private Answer fileCommand(int cmd, byte[] d) {
        boolean listFree = (mCurrent.keySettings & 0x02) != 0 || master();
        switch (cmd) {
            case 0x6F: {
                if (!listFree) {
                    return status(PERMISSION);
                }
                ByteArrayOutputStream ids = new ByteArrayOutputStream();
                for (int id : mCurrent.files.keySet()) {
                    ids.write(id);
                }
                return outgoing(ids.toByteArray(), 0);
            }
            case 0x61: {
                ByteArrayOutputStream ids = new ByteArrayOutputStream();
                for (DesFile file : mCurrent.files.values()) {
                    if (file.isoFileId != null) {
                        ids.write(file.isoFileId, 0, 2);
                    }
                }
                return listFree ? outgoing(ids.toByteArray(), 0) : status(PERMISSION);
            }
            case 0xCD:
            case 0xCB:
            case 0xCC:
            case 0xC1:
            case 0xC0:
                return createFile(cmd, d);
            default:
                break;
        }
        if (mCurrent == mPicc) {
            return status(PERMISSION);
        }
        DesFile file = file(d);
        if (file == null) {
            return status(NO_FILE);
        }
        int read = file.access >> 12 & 0xF;
        int write = file.access >> 8 & 0xF;
        int readWrite = file.access >> 4 & 0xF;
        int mode = mAuth == NONE ? 0 : file.comm;
        switch (cmd) {
            case 0xF5: {
                if (!listFree) {
                    return status(PERMISSION);
                }
                byte[] head = PadCrypto.concat(new byte[]{(byte) file.type, (byte) file.comm}, le(file.access, 2));
                byte[] rest = file.type < 2 ? le(file.data.length, 3) : file.type == 2
                        ? PadCrypto.concat(PadCrypto.concat(le(file.lower, 4), le(file.upper, 4)), PadCrypto.concat(le(file.limited, 4),
                        new byte[]{(byte) (file.limitedEnabled ? 1 : 0)}))
                        : PadCrypto.concat(PadCrypto.concat(le(file.recordSize, 3), le(file.maxRecords, 3)), le(file.records.size(), 3));
                return outgoing(PadCrypto.concat(head, rest), 0);
            }
            case 0x5F:
                if (!master() && !allowed(file.access & 0xF)) {
                    return status(PERMISSION);
                }
                file.comm = d[1] & 0xFF;
                file.access = le(d, 2, 2);
                return ok();
            case 0xDF:
                if ((mCurrent.keySettings & 0x04) == 0 && !master()) {
                    return status(PERMISSION);
                }
                mCurrent.files.remove(d[0] & 0xFF);
                return ok();
            case 0xBD: {
                if (file.type > 1) {
                    return status(PARAMETER);
                }
                if (!allowed(read) && !allowed(readWrite)) {
                    return status(PERMISSION);
                }
                int offset = le(d, 1, 3);
                int length = le(d, 4, 3);
                length = length == 0 ? file.data.length - offset : length;
                if (offset + length > file.data.length || length < 0) {
                    return status(BOUNDARY);
                }
                return outgoing(Arrays.copyOfRange(file.data, offset, offset + length), mode);
            }
            case 0x6C:
                if (file.type != 2) {
                    return status(PARAMETER);
                }
                return allowed(read) || allowed(write) || allowed(readWrite) ? outgoing(le(file.value, 4), mode) : status(PERMISSION);
            case 0xBB: {
                if (file.type < 3) {
                    return status(PARAMETER);
                }
                if (!allowed(read) && !allowed(readWrite)) {
                    return status(PERMISSION);
                }
                int newest = le(d, 1, 3);
                int count = le(d, 4, 3);
                int last = file.records.size() - 1 - newest;
                count = count == 0 ? last + 1 : count;
                if (last < 0 || count > last + 1) {
                    return status(BOUNDARY);
                }
                ByteArrayOutputStream records = new ByteArrayOutputStream();
                for (int i = last - count + 1; i <= last; i++) {
                    records.write(file.records.get(i), 0, file.recordSize);
                }
                return outgoing(records.toByteArray(), mode);
            }
            case 0xEB:
                if (file.type < 3) {
                    return status(PARAMETER);
                }
                if (!allowed(readWrite)) {
                    return status(PERMISSION);
                }
                file.pendingRecords = new ArrayList<>();
                return ok();
            default:
                return status(ILLEGAL_COMMAND);
        }
    }

    private Answer createFile(int cmd, byte[] d) {
        if (mCurrent == mPicc) {
            return status(PERMISSION);
        }
        if ((mCurrent.keySettings & 0x04) == 0 && !master()) {
            return status(PERMISSION);
        }
        int no = d[0] & 0xFF;
        if (mCurrent.files.containsKey(no)) {
            return status(DUPLICATE);
        }
        DesFile file = new DesFile();
        file.type = cmd == 0xCD ? 0 : cmd == 0xCB ? 1 : cmd == 0xCC ? 2 : cmd == 0xC1 ? 3 : 4;
        int at = 1;
        int plainLength = file.type < 2 ? 7 : file.type == 2 ? 17 : 10;
        if (file.type != 2 && d.length == plainLength + 2) {
            file.isoFileId = Arrays.copyOfRange(d, 1, 3);
            at = 3;
        }
        file.comm = d[at] & 0xFF;
        file.access = le(d, at + 1, 2);
        at += 3;
        if (file.type < 2) {
            file.data = new byte[le(d, at, 3)];
        } else if (file.type == 2) {
            file.lower = le(d, at, 4);
            file.upper = le(d, at + 4, 4);
            file.value = le(d, at + 8, 4);
            file.limitedEnabled = d[at + 12] != 0;
            if (file.lower > file.upper || file.value < file.lower || file.value > file.upper) {
                return status(BOUNDARY);
            }
        } else {
            file.recordSize = le(d, at, 3);
            file.maxRecords = le(d, at + 3, 3);
            if (file.recordSize < 1 || file.maxRecords < (file.type == 4 ? 2 : 1)) {
                return status(PARAMETER);
            }
        }
        mCurrent.files.put(no, file);
        return ok();
    }

    /** WriteData (3D), WriteRecord (3B), Credit (0C), Debit (DC), LimitedCredit (1C) in the file's mode. */
    private Answer fileWrite(int cmd, byte[] d) {
        if (mCurrent == mPicc) {
            return status(PERMISSION);
        }
        DesFile file = file(d);
        if (file == null) {
            return status(NO_FILE);
        }
        int headerLength = cmd == 0x3D || cmd == 0x3B ? 7 : 1;
        int mode = mAuth == NONE ? 0 : file.comm;
        byte[] data = incoming(cmd, Arrays.copyOf(d, headerLength), Arrays.copyOfRange(d, headerLength, d.length), mode);
        if (data == null) {
            return status(INTEGRITY);
        }
        int write = file.access >> 8 & 0xF;
        int readWrite = file.access >> 4 & 0xF;
        int read = file.access >> 12 & 0xF;
        if (cmd == 0x3D || cmd == 0x3B) {
            int offset = le(d, 1, 3);
            int length = le(d, 4, 3);
            if ((cmd == 0x3D) != (file.type < 2) || (cmd == 0x3B && file.type < 3)) {
                return status(PARAMETER);
            }
            if (!allowed(write) && !allowed(readWrite)) {
                return status(PERMISSION);
            }
            if (length != data.length) {
                return status(LENGTH);
            }
            if (cmd == 0x3D) {
                if (offset + length > file.data.length) {
                    return status(BOUNDARY);
                }
                if (file.type == 0) {
                    System.arraycopy(data, 0, file.data, offset, length);
                } else {
                    file.pendingData = file.pendingData == null ? file.data.clone() : file.pendingData;
                    System.arraycopy(data, 0, file.pendingData, offset, length);
                }
                return ok();
            }
            if (offset + length > file.recordSize) {
                return status(BOUNDARY);
            }
            List<byte[]> records = file.pendingRecords == null ? new ArrayList<>(file.records) : file.pendingRecords;
            if (file.newRecord) {
                if (records.size() >= file.maxRecords - (file.type == 4 ? 1 : 0)) {
                    if (file.type == 3) {
                        return status(BOUNDARY);
                    }
                    records.remove(0);
                }
                records.add(new byte[file.recordSize]);
                file.newRecord = false;
            }
            System.arraycopy(data, 0, records.get(records.size() - 1), offset, length);
            file.pendingRecords = records;
            return ok();
        }
        if (file.type != 2 || data.length != 4) {
            return status(PARAMETER);
        }
        int amount = le(data, 0, 4);
        int current = file.pendingValue == null ? file.value : file.pendingValue;
        boolean permitted = cmd == 0x0C ? allowed(readWrite) : cmd == 0xDC ? allowed(read) || allowed(write) || allowed(readWrite)
                : allowed(write) || allowed(readWrite);
        if (!permitted) {
            return status(PERMISSION);
        }
        if (amount < 0 || (cmd == 0x1C && (!file.limitedEnabled || amount > file.limited))) {
            return status(cmd == 0x1C ? PERMISSION : PARAMETER);
        }
        long next = (long) current + (cmd == 0xDC ? -amount : amount);
        if (next > file.upper || next < file.lower) {
            return status(BOUNDARY);
        }
        file.pendingValue = (int) next;
        if (cmd == 0xDC) {
            file.debited += amount;
        } else if (cmd == 0x1C) {
            file.limited = 0;
        }
        return ok();
    }

    private static void transact(DesFile file, boolean commit) {
        if (commit) {
            if (file.pendingData != null) {
                file.data = file.pendingData;
            }
            if (file.pendingValue != null) {
                file.value = file.pendingValue;
                file.limited = file.debited > 0 ? file.debited : file.limited;
            }
            if (file.pendingRecords != null) {
                file.records = file.pendingRecords;
            }
        }
        file.pendingData = null;
        file.pendingValue = null;
        file.pendingRecords = null;
        file.debited = 0;
        file.newRecord = true;
    }
}

// Stand-in for a Mifare Ultralight C card in the terminal's contactless field (a device, not on
// this machine): 48 pages of 4 bytes; pages from AUTH0 (page 42, byte 0) on need the 3DES
// authentication with the key in pages 44 to 47 (factory key "BREAKMEIFYOUCAN!"), which runs
// the card's challenge-response with javax.crypto. The key pages never read back.
package com.obmelio.ddiinterface;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UltralightCCard {
    static final int NOT_AUTHENTICATED = -3;
    static final int BAD_PARAMETER = -6;
    private static final int PAGES = 48;
    private static final int KEY_PAGE = 44;

    private final byte[][] pages = new byte[PAGES][4];
    private boolean authenticated;

    public UltralightCCard(byte[] uid7) {
        System.arraycopy(uid7, 0, pages[0], 0, 3);
        System.arraycopy(uid7, 3, pages[1], 0, 4);
        pages[42][0] = 0x30;
        byte[] key = "BREAKMEIFYOUCAN!".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 4; i++) {
            System.arraycopy(key, 4 * i, pages[KEY_PAGE + i], 0, 4);
        }
    }

    /** The reader's side of the authentication runs with the key it was given. */
    int authenticate(byte[] readerKey) {
        try {
            byte[] cardKey = new byte[16];
            for (int i = 0; i < 4; i++) {
                System.arraycopy(pages[KEY_PAGE + i], 0, cardKey, 4 * i, 4);
            }
            SecureRandom random = new SecureRandom();
            byte[] rndB = new byte[8];
            random.nextBytes(rndB);
            byte[] ekRndB = crypt(Cipher.ENCRYPT_MODE, cardKey, new byte[8], rndB);
            // reader: decrypt RndB, answer ek(RndA || RndB')
            byte[] readerRndB = crypt(Cipher.DECRYPT_MODE, readerKey, new byte[8], ekRndB);
            byte[] rndA = new byte[8];
            random.nextBytes(rndA);
            byte[] answer = crypt(Cipher.ENCRYPT_MODE, readerKey, ekRndB, concat(rndA, rotate(readerRndB)));
            // card: check RndB'
            byte[] plain = crypt(Cipher.DECRYPT_MODE, cardKey, ekRndB, answer);
            authenticated = Arrays.equals(Arrays.copyOfRange(plain, 8, 16), rotate(rndB));
            return authenticated ? 0 : NOT_AUTHENTICATED;
        } catch (GeneralSecurityException e) {
            authenticated = false;
            return BAD_PARAMETER;
        }
    }

    /** READ: 16 bytes from four pages, wrapping past the last page. */
    int read(int page, byte[] out) {
        if (page < 0 || page >= PAGES) {
            return BAD_PARAMETER;
        }
        for (int i = 0; i < 4; i++) {
            int p = (page + i) % PAGES;
            // Only AUTH0 is consulted here, so reads and writes from that page on both need
            // authentication. On a real Ultralight C, AUTH1 (page 43, bit 0) can leave reads free
            // and protect writes only.
            if (p >= (pages[42][0] & 0xFF) && !authenticated) {
                return NOT_AUTHENTICATED;
            }
            System.arraycopy(p >= KEY_PAGE ? new byte[4] : pages[p], 0, out, 4 * i, 4);
        }
        return 16;
    }

    int write(int page, byte[] data) {
        // Pages 2 and 3 are refused here. On a real card, writes to them are ORed into the lock
        // bits and the OTP bytes.
        if (page < 4 || page >= PAGES || data.length < 4) {
            return BAD_PARAMETER;
        }
        if (page >= (pages[42][0] & 0xFF) && !authenticated) {
            return NOT_AUTHENTICATED;
        }
        System.arraycopy(data, 0, pages[page], 0, 4);
        return 0;
    }

    /** Raw commands: 30 page (READ), A2 page data (WRITE, answered by ACK 0A). */
    byte[] exchange(byte[] command) {
        if (command.length == 2 && command[0] == 0x30) {
            byte[] out = new byte[16];
            return read(command[1] & 0xFF, out) == 16 ? out : null;
        }
        if (command.length == 6 && command[0] == (byte) 0xA2) {
            return write(command[1] & 0xFF, Arrays.copyOfRange(command, 2, 6)) == 0 ? new byte[]{0x0A} : null;
        }
        return null;
    }

    private static byte[] crypt(int mode, byte[] key16, byte[] iv, byte[] data) throws GeneralSecurityException {
        byte[] key24 = concat(key16, Arrays.copyOf(key16, 8));
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(Arrays.copyOfRange(iv, iv.length - 8, iv.length)));
        return cipher.doFinal(data);
    }

    private static byte[] rotate(byte[] data) {
        byte[] out = new byte[data.length];
        System.arraycopy(data, 1, out, 0, data.length - 1);
        out[data.length - 1] = data[0];
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}

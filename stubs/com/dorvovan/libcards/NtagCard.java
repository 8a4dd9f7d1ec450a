// Stand-in for an NTAG213 / Ultralight EV1 tag in the terminal's contactless field (a device, not
// on this machine): 45 pages of 4 bytes, the configuration pages at the end (AUTH0, PWD, PACK),
// three one-way counters, the originality signature and the version the tag reports.
package com.dorvovan.libcards;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class NtagCard {
    static final int PAGES = 45;
    private static final int CFG0 = 0x29;
    private static final int PWD = 0x2B;
    private static final int PACK = 0x2C;
    private static final byte[] VERSION = {0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03};

    private final byte[][] pages = new byte[PAGES][4];
    private final int[] counters = new int[3];
    private boolean authenticated;

    public NtagCard(byte[] uid7) {
        System.arraycopy(uid7, 0, pages[0], 0, 3);
        pages[0][3] = (byte) (0x88 ^ uid7[0] ^ uid7[1] ^ uid7[2]);
        System.arraycopy(uid7, 3, pages[1], 0, 4);
        pages[2][0] = (byte) (uid7[3] ^ uid7[4] ^ uid7[5] ^ uid7[6]);
        pages[CFG0][3] = (byte) 0xFF;
        Arrays.fill(pages[PWD], (byte) 0xFF);
    }

    byte[] version() {
        return VERSION.clone();
    }

    /** Four pages from start, wrapping; the password pages read as zeros. */
    byte[] read(int start) {
        return fastRead(start, start + 3);
    }

    byte[] fastRead(int start, int end) {
        if (start < 0 || start >= PAGES || end < start) {
            return null;
        }
        byte[] out = new byte[(end - start + 1) * 4];
        for (int i = 0; i <= end - start; i++) {
            int page = (start + i) % PAGES;
            System.arraycopy(page >= PWD ? new byte[4] : pages[page], 0, out, 4 * i, 4);
        }
        return out;
    }

    /** @return false for the read-only pages 0 to 2, pages past the end, or protected pages without the password */
    boolean write(int page, byte[] data) {
        if (page < 3 || page >= PAGES || data.length < 4) {
            return false;
        }
        if (page >= (pages[CFG0][3] & 0xFF) && !authenticated) {
            return false;
        }
        // Replaces page 3 outright, whose bits a real tag can only set (one-time programmable).
        System.arraycopy(data, 0, pages[page], 0, 4);
        return true;
    }

    /** @return PACK when the password is right, null otherwise */
    byte[] passwordAuth(byte[] pwd) {
        authenticated = pwd.length >= 4 && Arrays.equals(Arrays.copyOf(pwd, 4), pages[PWD]);
        return authenticated ? Arrays.copyOf(pages[PACK], 2) : null;
    }

    byte[] readCounter(int n) {
        if (n < 0 || n > 2) {
            return null;
        }
        return new byte[]{(byte) counters[n], (byte) (counters[n] >> 8), (byte) (counters[n] >> 16)};
    }

    /** Adds a 24-bit amount (least significant byte first); refuses to pass 0xFFFFFF. */
    boolean incrementCounter(int n, byte[] amount) {
        if (n < 0 || n > 2 || amount.length < 3) {
            return false;
        }
        int add = (amount[0] & 0xFF) | (amount[1] & 0xFF) << 8 | (amount[2] & 0xFF) << 16;
        if (counters[n] + add > 0xFFFFFF) {
            return false;
        }
        counters[n] += add;
        return true;
    }

    /** The 32-byte originality signature over the UID. */
    byte[] signature() {
        try {
            // SHA-256 of pages 0 and 1, not the ECC signature a real tag gives, so it will not
            // verify.
            return MessageDigest.getInstance("SHA-256").digest(fastRead(0, 1));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Raw commands: 60 GET_VERSION, 30 READ, 3A FAST_READ, A2 WRITE (ACK 0A), 1B PWD_AUTH. */
    byte[] exchange(byte[] cmd) {
        if (cmd.length == 0) {
            return null;
        }
        switch (cmd[0]) {
            case 0x60:
                return version();
            case 0x30:
                return cmd.length == 2 ? read(cmd[1] & 0xFF) : null;
            case 0x3A:
                return cmd.length == 3 ? fastRead(cmd[1] & 0xFF, cmd[2] & 0xFF) : null;
            case (byte) 0xA2:
                return cmd.length == 6 && write(cmd[1] & 0xFF, Arrays.copyOfRange(cmd, 2, 6)) ? new byte[]{0x0A} : null;
            case 0x1B:
                return cmd.length == 5 ? passwordAuth(Arrays.copyOfRange(cmd, 1, 5)) : null;
            default:
                return null;
        }
    }
}

// Stand-in for a Mifare Plus 2K card in the terminal's contactless field (a device, not on this
// machine): 32 sectors of 4 blocks of 16 bytes and an AES key A and key B per sector at the key
// addresses 0x4000 + 2 * sector (+1 for key B). A new card is in personalisation: it takes
// personalisation writes (blocks and keys) until they are committed; then a sector opens by
// authenticating with one of its keys, and reads, writes and value operations need the key the
// command names. Increment and decrement work in the transfer buffer, which a transfer writes to
// a value block.
package com.dorvovan.libcards;

import com.obmelio.ddiinterface.MifareClassicCard;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class MifarePlusCard {
    static final int BLOCKS = 128;
    static final int KEYS = 0x4000;

    private final byte[] uid;
    private final byte[][] blocks = new byte[BLOCKS][16];
    private final byte[][] keys = new byte[2 * BLOCKS / 4][16];
    private boolean personalised;
    private boolean selected;
    /** The key address of the last authentication, or -1. */
    private int authKey = -1;
    private Integer transferBuffer;

    /** A card in personalisation: keys FF..FF, block 0 the UID. */
    public MifarePlusCard(byte[] uid7) {
        uid = uid7.clone();
        System.arraycopy(uid, 0, blocks[0], 0, uid.length);
        for (byte[] key : keys) {
            Arrays.fill(key, (byte) 0xFF);
        }
    }

    boolean init() {
        selected = true;
        authKey = -1;
        return true;
    }

    boolean deselect() {
        boolean was = selected;
        selected = false;
        authKey = -1;
        return was;
    }

    boolean writePerso(int address, byte[] data, int len) {
        if (personalised || len != 16) {
            return false;
        }
        if (address > 0 && address < BLOCKS) {
            System.arraycopy(data, 0, blocks[address], 0, 16);
        } else if (address >= KEYS && address < KEYS + keys.length) {
            System.arraycopy(data, 0, keys[address - KEYS], 0, 16);
        } else {
            return false;
        }
        return true;
    }

    boolean commitPerso() {
        boolean was = personalised;
        personalised = true;
        return !was;
    }

    /** First authentication with the key at a key address; a wrong key closes every sector. */
    boolean authFirst(int keyAddress, byte[] key) {
        authKey = -1;
        transferBuffer = null;
        if (!selected || !personalised || keyAddress < KEYS || keyAddress >= KEYS + keys.length) {
            return false;
        }
        if (key.length != 16 || !Arrays.equals(keys[keyAddress - KEYS], key)) {
            return false;
        }
        authKey = keyAddress;
        return true;
    }

    /** A following authentication: only within an authenticated session. */
    boolean authNonFirst(int keyAddress, byte[] key) {
        return authKey >= 0 && authFirst(keyAddress, key);
    }

    void resetAuth() {
        authKey = -1;
        transferBuffer = null;
    }

    /** @param keyB 0 for key A, 1 for key B: the key the command is sent under */
    byte[] read(int block, int count, int keyB) {
        if (!open(block, count, keyB)) {
            return null;
        }
        byte[] out = new byte[16 * count];
        for (int i = 0; i < count; i++) {
            System.arraycopy(blocks[block + i], 0, out, 16 * i, 16);
        }
        return out;
    }

    boolean write(int block, int keyB, byte[] data) {
        int count = data.length / 16;
        if (block == 0 || count == 0 || data.length % 16 != 0 || !open(block, count, keyB)) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            System.arraycopy(data, 16 * i, blocks[block + i], 0, 16);
        }
        return true;
    }

    boolean writeValue(int block, int value) {
        if (block == 0 || !open(block, 1, authKey & 1)) {
            return false;
        }
        MifareClassicCard.formatValue(blocks[block], value, block);
        return true;
    }

    /** The value of a value block, or null when it is not open or not a value block. */
    Integer readValue(int block) {
        if (!open(block, 1, authKey & 1)) {
            return null;
        }
        return MifareClassicCard.parseValue(blocks[block]);
    }

    /** Puts the block's value plus delta in the transfer buffer; refuses to overflow. */
    boolean addValue(int block, long delta, int keyB) {
        Integer value = (authKey & 1) == keyB ? readValue(block) : null;
        if (value == null || value + delta > Integer.MAX_VALUE || value + delta < Integer.MIN_VALUE) {
            return false;
        }
        transferBuffer = (int) (value + delta);
        return true;
    }

    boolean transfer(int block) {
        if (transferBuffer == null || !writeValue(block, transferBuffer)) {
            return false;
        }
        transferBuffer = null;
        return true;
    }

    /** Vendor, type, version and size of the hardware and the software, the UID and production data. */
    byte[] version() {
        byte[] out = new byte[28];
        byte[] part = {0x04, 0x02, 0x01, 0x01, 0x00, 0x16, 0x05};
        System.arraycopy(part, 0, out, 0, 7);
        System.arraycopy(part, 0, out, 7, 7);
        // The bytes after the UID stay zero, where a real card reports its production data.
        System.arraycopy(uid, 0, out, 14, uid.length);
        return selected ? out : null;
    }

    /** The 56-byte originality signature over the UID. */
    byte[] signature() {
        try {
            // A SHA-512 digest of the UID cut to 56 bytes, not the ECC signature a real card
            // gives, so it will not verify against the vendor's public key.
            return selected ? Arrays.copyOf(MessageDigest.getInstance("SHA-512").digest(uid), 56) : null;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean open(int block, int count, int keyB) {
        return selected && authKey >= 0 && (authKey & 1) == keyB && block >= 0 && count > 0
                && block + count <= BLOCKS && block / 4 == (authKey - KEYS) / 2 && (block + count - 1) / 4 == block / 4;
    }
}

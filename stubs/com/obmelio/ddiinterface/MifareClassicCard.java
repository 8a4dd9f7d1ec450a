// Stand-in for a Mifare Classic 1K card in the terminal's contactless field (a device, not on
// this machine): 16 sectors of 4 blocks, each sector opened by authenticating with its trailer's
// key A or key B; value blocks in the card's value format. Answers the driver layer's codes:
// 0 done, -6 bad parameter, -3 not authenticated or wrong key, -4 not a value block.
package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.StrMfAuth;

import java.util.Arrays;

public class MifareClassicCard {
    static final int NOT_AUTHENTICATED = -3;
    static final int NOT_VALUE_BLOCK = -4;
    static final int BAD_PARAMETER = -6;

    private final byte[] uid;
    private final byte[][] blocks = new byte[64][16];
    private int authenticatedSector = -1;

    /** A blank card: transport keys FF..FF, access bits FF 07 80, block 0 the UID and its BCC. */
    public MifareClassicCard(byte[] uid) {
        this.uid = uid.clone();
        System.arraycopy(uid, 0, blocks[0], 0, 4);
        blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = blocks[sector * 4 + 3];
            Arrays.fill(trailer, (byte) 0xFF);
            trailer[6] = (byte) 0xFF;
            trailer[7] = 0x07;
            trailer[8] = (byte) 0x80;
            trailer[9] = 0x69;
        }
    }

    int uid(byte[] out) {
        out[0] = (byte) uid.length;
        System.arraycopy(uid, 0, out, 1, uid.length);
        return 0;
    }

    int authenticate(StrMfAuth auth) {
        int block = auth.getBlock() & 0xFF;
        if (block >= 64 || auth.getKey() == null || auth.getKey().length < 6) {
            return BAD_PARAMETER;
        }
        byte[] trailer = blocks[block / 4 * 4 + 3];
        int keyOffset = auth.getAuthmode() == 0x60 ? 0 : 10;
        boolean ok = Arrays.equals(Arrays.copyOfRange(trailer, keyOffset, keyOffset + 6), Arrays.copyOf(auth.getKey(), 6))
                && Arrays.equals(uid, Arrays.copyOf(auth.getUid(), uid.length));
        authenticatedSector = ok ? block / 4 : -1;
        return ok ? 0 : NOT_AUTHENTICATED;
    }

    int read(byte block, byte[] out) {
        int ret = check(block);
        if (ret != 0) {
            return ret;
        }
        byte[] data = blocks[block & 0xFF].clone();
        if ((block & 3) == 3) {
            // key A never reads back
            Arrays.fill(data, 0, 6, (byte) 0);
        }
        System.arraycopy(data, 0, out, 0, 16);
        return 0;
    }

    int write(byte block, byte[] data) {
        int ret = check(block);
        if (ret != 0) {
            return ret;
        }
        if (block == 0 || data == null || data.length < 16) {
            return BAD_PARAMETER;
        }
        System.arraycopy(data, 0, blocks[block], 0, 16);
        return 0;
    }

    int readValue(byte block, int[] value) {
        int ret = check(block);
        if (ret != 0) {
            return ret;
        }
        Integer current = value(block);
        if (current == null) {
            return NOT_VALUE_BLOCK;
        }
        value[0] = current;
        return 0;
    }

    int writeValue(byte block, int value) {
        int ret = check(block);
        if (ret != 0) {
            return ret;
        }
        if (block == 0 || (block & 3) == 3) {
            return BAD_PARAMETER;
        }
        formatValue(blocks[block], value, block);
        return 0;
    }

    /** Writes a value and its block address into a 16-byte block in the Mifare value format. */
    public static void formatValue(byte[] data, int value, int block) {
        for (int i = 0; i < 4; i++) {
            byte b = (byte) (value >> (8 * i));
            data[i] = b;
            data[4 + i] = (byte) ~b;
            data[8 + i] = b;
        }
        data[12] = (byte) block;
        data[13] = (byte) ~block;
        data[14] = (byte) block;
        data[15] = (byte) ~block;
    }

    /** Adds delta to a value block (increment, or decrement with a negative delta). */
    int addValue(byte block, int delta) {
        int[] value = new int[1];
        int ret = readValue(block, value);
        return ret != 0 ? ret : writeValue(block, value[0] + delta);
    }

    /** Copies a value block to another block of the same sector. */
    int backupValue(byte block, byte dest) {
        int[] value = new int[1];
        int ret = readValue(block, value);
        if (ret != 0) {
            return ret;
        }
        if ((dest & 0xFF) / 4 != (block & 0xFF) / 4) {
            return BAD_PARAMETER;
        }
        return writeValue(dest, value[0]);
    }

    private int check(byte block) {
        int index = block & 0xFF;
        if (index >= 64) {
            return BAD_PARAMETER;
        }
        // This model only checks the authenticated sector and never applies a trailer's access
        // bits. A real Mifare Classic card enforces those bits on every read and write.
        return index / 4 == authenticatedSector ? 0 : NOT_AUTHENTICATED;
    }

    private Integer value(byte block) {
        return parseValue(blocks[block & 0xFF]);
    }

    /** The value of a block in the Mifare value format, or null when it is not one. */
    public static Integer parseValue(byte[] data) {
        for (int i = 0; i < 4; i++) {
            if (data[i] != data[8 + i] || data[i] != (byte) ~data[4 + i]) {
                return null;
            }
        }
        return (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
    }
}

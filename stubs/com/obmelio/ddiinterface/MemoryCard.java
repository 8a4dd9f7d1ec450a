// Stand-in for a memory card in the terminal's contact slot (a device, not on this machine), of
// one of the SDK's memory card types (its ordinal in CardTypeEnum): eight user zones (0 to 7) of
// 256 bytes, erased to 1 bits, and the check zone (8), which holds for each zone 0 to 8 a 16-byte
// entry: its 8-byte password, then its error counter (tries left, 8 on a new card). A password
// update in immediate mode (1) takes effect at once and resets the counter; in stored mode (0) it
// is kept until the password is next verified. Addresses and lengths are in bits, the first bit
// the top bit of the zone's first byte. The encryption mode of an error counter read does not
// change what this model answers.
package com.obmelio.ddiinterface;

import java.util.Arrays;

public class MemoryCard {
    static final int WRONG_TYPE = -5;
    static final int BAD_PARAMETER = -6;
    static final int CHECK_ZONE = 8;
    static final int ZONE_BYTES = 256;
    static final int MAX_TRIES = 8;

    private final int type;
    private final byte[][] zones = new byte[CHECK_ZONE + 1][ZONE_BYTES];
    private final byte[][] storedPasswords = new byte[CHECK_ZONE + 1][];

    public MemoryCard(int type) {
        this.type = type;
        for (byte[] zone : zones) {
            Arrays.fill(zone, (byte) 0xFF);
        }
        for (int zone = 0; zone <= CHECK_ZONE; zone++) {
            zones[CHECK_ZONE][zone * 16 + 8] = MAX_TRIES;
        }
    }

    /** Writes bytes at a byte offset of a zone, as the card's issuer did. */
    public void load(int zone, int offset, byte[] data) {
        System.arraycopy(data, 0, zones[zone], offset, data.length);
    }

    private int check(int cardType, int zone, int bitAddress, int bitLength) {
        if (cardType != type) {
            return WRONG_TYPE;
        }
        return zone < 0 || zone > CHECK_ZONE || bitAddress < 0 || bitLength < 1
                || bitAddress + bitLength > ZONE_BYTES * 8 ? BAD_PARAMETER : 0;
    }

    private static boolean bit(byte[] bytes, int index) {
        return (bytes[index / 8] & (0x80 >> (index % 8))) != 0;
    }

    int read(int cardType, int zone, int bitAddress, int bitLength, byte[] out) {
        int ret = check(cardType, zone, bitAddress, bitLength);
        if (ret != 0 || out.length * 8 < bitLength) {
            return ret != 0 ? ret : BAD_PARAMETER;
        }
        Arrays.fill(out, (byte) 0);
        for (int i = 0; i < bitLength; i++) {
            if (bit(zones[zone], bitAddress + i)) {
                out[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return 0;
    }

    int erase(int cardType, int zone, int bitAddress, int bitLength) {
        int ret = check(cardType, zone, bitAddress, bitLength);
        for (int i = 0; ret == 0 && i < bitLength; i++) {
            int index = bitAddress + i;
            zones[zone][index / 8] |= (byte) (0x80 >> (index % 8));
        }
        return ret;
    }

    /** The zone's error counter: tries left. */
    int readErrorCounter(int cardType, int mode, int zone) {
        int ret = check(cardType, zone, 0, 1);
        return ret != 0 ? ret : zones[CHECK_ZONE][zone * 16 + 8];
    }

    int updatePassword(int cardType, byte[] password, int mode, int zone) {
        int ret = check(cardType, zone, 0, 1);
        if (ret != 0 || password == null || password.length != 8 || (mode != 0 && mode != 1)) {
            return ret != 0 ? ret : BAD_PARAMETER;
        }
        if (mode == 0) {
            storedPasswords[zone] = password.clone();
        } else {
            System.arraycopy(password, 0, zones[CHECK_ZONE], zone * 16, 8);
            zones[CHECK_ZONE][zone * 16 + 8] = MAX_TRIES;
        }
        return 0;
    }
}

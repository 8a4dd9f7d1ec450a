// Stand-in for an ISO 15693 tag in the terminal's contactless field (a device, not on this
// machine): 28 blocks of 4 bytes, each of which can be locked for good, and a DSFID and an AFI
// that can be written until they are locked. The tag is ready when it enters the field; select
// makes it selected, stay quiet makes it quiet (then it answers only addressed commands), reset to
// ready brings it back.
package com.dorvovan.libcards;

public class Iso15693Tag {
    static final int BLOCKS = 28;
    static final int BLOCK_SIZE = 4;
    static final int READY = 0;
    static final int SELECTED = 1;
    static final int QUIET = 2;

    private final byte[] uid;
    private final byte[][] blocks = new byte[BLOCKS][BLOCK_SIZE];
    private final boolean[] locked = new boolean[BLOCKS];
    private byte dsfid;
    private byte afi;
    private boolean dsfidLocked;
    private boolean afiLocked;
    private int state = READY;

    /** @param uid8 the UID, most significant byte (E0) first */
    public Iso15693Tag(byte[] uid8) {
        uid = uid8.clone();
    }

    void setState(int state) {
        this.state = state;
    }

    /** Addressed commands reach the tag in any state; the others not while it is quiet. */
    boolean answers(int addressed) {
        return addressed == 1 || state != QUIET;
    }

    byte[] read(int addressed, int first, int count) {
        if (!answers(addressed) || first < 0 || count < 1 || first + count > BLOCKS) {
            return null;
        }
        byte[] out = new byte[count * BLOCK_SIZE];
        for (int i = 0; i < count; i++) {
            System.arraycopy(blocks[first + i], 0, out, i * BLOCK_SIZE, BLOCK_SIZE);
        }
        return out;
    }

    /** Refuses the whole write when one of its blocks is locked. */
    boolean write(int addressed, int first, int count, byte[] data) {
        if (!answers(addressed) || first < 0 || count < 1 || first + count > BLOCKS || data.length < count * BLOCK_SIZE) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (locked[first + i]) {
                return false;
            }
        }
        for (int i = 0; i < count; i++) {
            System.arraycopy(data, i * BLOCK_SIZE, blocks[first + i], 0, BLOCK_SIZE);
        }
        return true;
    }

    /** One security status byte per block: 1 when locked. */
    byte[] securityStatus(int addressed, int first, int count) {
        if (!answers(addressed) || first < 0 || count < 1 || first + count > BLOCKS) {
            return null;
        }
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            out[i] = (byte) (locked[first + i] ? 1 : 0);
        }
        return out;
    }

    boolean lockBlock(int addressed, int block) {
        if (!answers(addressed) || block < 0 || block >= BLOCKS || locked[block]) {
            return false;
        }
        locked[block] = true;
        return true;
    }

    boolean writeDsfid(int value) {
        // Refused while quiet whatever the addressing, unlike a real ISO 15693 tag, which still
        // answers addressed commands when quiet; the AFI and system info calls here do the same.
        if (dsfidLocked || state == QUIET) {
            return false;
        }
        dsfid = (byte) value;
        return true;
    }

    boolean lockDsfid() {
        boolean was = dsfidLocked;
        dsfidLocked = state != QUIET || was;
        return !was && dsfidLocked;
    }

    boolean writeAfi(int value) {
        if (afiLocked || state == QUIET) {
            return false;
        }
        afi = (byte) value;
        return true;
    }

    boolean lockAfi() {
        boolean was = afiLocked;
        afiLocked = state != QUIET || was;
        return !was && afiLocked;
    }

    /** Info flags (DSFID, AFI, memory size, IC reference), UID (least significant byte first), DSFID, AFI, blocks - 1, block size - 1, IC reference. */
    byte[] systemInfo() {
        if (state == QUIET) {
            return null;
        }
        byte[] out = new byte[14];
        out[0] = 0x0F;
        for (int i = 0; i < 8; i++) {
            out[1 + i] = uid[7 - i];
        }
        out[9] = dsfid;
        out[10] = afi;
        out[11] = BLOCKS - 1;
        out[12] = BLOCK_SIZE - 1;
        out[13] = 0x01;
        return out;
    }
}

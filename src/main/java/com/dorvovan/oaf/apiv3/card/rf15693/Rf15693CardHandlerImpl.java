/*
 * Implements ISO 15693 card commands by forwarding each call to the CardsJni singleton, logging
 * the raw return and folding it into 0 or -1. Block methods first validate the addressing flag,
 * start block and count, then size their buffers from the 4-byte block length. On bad input the
 * write methods return -2 and the read methods return null. A read returns its filled buffer only
 * when the native call reports success.
 */
package com.dorvovan.oaf.apiv3.card.rf15693;

import android.content.Context;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libcards.CardsJni;

/**
 * @brief ISO 15693 非接卡操作实现
 **/
class Rf15693CardHandlerImpl implements Rf15693CardHandler {
    /**
     * Used both to size read buffers and to check write lengths, so every block-level method
     * depends on it.
     */
    private static final int BLOCK_SIZE = 4;
    private static final int SYSTEM_INFO_SIZE = 14;
    private final Context mContext;

    Rf15693CardHandlerImpl(Context context) {
        mContext = context;
    }

    /**
     * Native code 1 becomes 0, and every other value, including 0 and negatives, becomes -1. The
     * raw value is logged first under the call name.
     */
    private static int result(String name, int ret) {
        LogUtils.debug("{} ret:{}", name, ret);
        return ret == 1 ? 0 : -1;
    }

    /**
     * True when addressed is not 0 or 1, start is outside 0..255, or count is outside 1..256.
     * Start and count are checked separately, so start 200 with count 100 passes.
     */
    private static boolean badRange(int addressed, int start, int count) {
        return (addressed != 0 && addressed != 1) || start < 0 || start > 0xFF || count < 1 || count > 0x100;
    }

    @Override
    public int select() {
        return result("sdkRF15693Select", CardsJni.getInstance().sdkRF15693Select());
    }

    @Override
    public int stayQuiet() {
        return result("sdkRF15693KeepCalm", CardsJni.getInstance().sdkRF15693KeepCalm());
    }

    @Override
    public int resetToReady() {
        return result("sdkRF15693ResetReady", CardsJni.getInstance().sdkRF15693ResetReady());
    }

    @Override
    public byte[] readBlock(int addressed, int blockNo) {
        if (badRange(addressed, blockNo, 1)) {
            return null;
        }
        // Sized for exactly one block; the native call writes into this array.
        byte[] data = new byte[BLOCK_SIZE];
        // The char casts keep the values unchanged, because badRange has already limited them to
        // 0..255.
        int ret = CardsJni.getInstance().sdkRF15693Read((char) addressed, (char) blockNo, data);
        // On failure the buffer is dropped and null is returned, even if some bytes were written.
        return result("sdkRF15693Read", ret) == 0 ? data : null;
    }

    @Override
    public int writeBlock(int addressed, int blockNo, byte[] data) {
        // Data must be exactly one block, so null or any other length returns -2 before the card
        // is touched.
        if (badRange(addressed, blockNo, 1) || data == null || data.length != BLOCK_SIZE) {
            return -2;
        }
        return result("sdkRF15693Write", CardsJni.getInstance().sdkRF15693Write((char) addressed, (char) blockNo, data));
    }

    @Override
    public byte[] readMultiBlocks(int addressed, int startBlock, int blockCount) {
        if (badRange(addressed, startBlock, blockCount)) {
            return null;
        }
        // Holds blockCount blocks, e.g. 3 blocks need 12 bytes and the maximum count of 256 needs
        // 1024.
        byte[] data = new byte[BLOCK_SIZE * blockCount];
        int ret = CardsJni.getInstance().sdkRF15693ReadMulti((char) addressed, (char) startBlock, (char) blockCount, data);
        return result("sdkRF15693ReadMulti", ret) == 0 ? data : null;
    }

    @Override
    public int writeMultiBlocks(int addressed, int startBlock, int blockCount, byte[] data) {
        // The data length must equal 4 times blockCount exactly, e.g. 8 bytes for 2 blocks.
        if (badRange(addressed, startBlock, blockCount) || data == null || data.length != BLOCK_SIZE * blockCount) {
            return -2;
        }
        return result("sdkRF15693WriteMulti", CardsJni.getInstance().sdkRF15693WriteMulti((char) addressed, (char) startBlock, (char) blockCount, data));
    }

    @Override
    public byte[] readBlockSecurityStatus(int addressed, int startBlock, int blockCount) {
        if (badRange(addressed, startBlock, blockCount)) {
            return null;
        }
        // One status byte per block. blockCount is not passed to the native call; only this array
        // sized from it is.
        byte[] status = new byte[blockCount];
        int ret = CardsJni.getInstance().sdkRF15693ReadSafetyInfo((char) addressed, (char) startBlock, status);
        return result("sdkRF15693ReadSafetyInfo", ret) == 0 ? status : null;
    }

    @Override
    public int lockBlock(int blockNo) {
        // Passes a fixed addressed value of 0 so that badRange checks only that blockNo is in
        // 0..255; the native lock call takes no addressing flag.
        if (badRange(0, blockNo, 1)) {
            return -2;
        }
        return result("sdkRF15693LockBlock", CardsJni.getInstance().sdkRF15693LockBlock((char) blockNo));
    }

    @Override
    public int writeDsfid(int dsfid) {
        // Only the low 8 bits are sent, so 0x1A5 goes out as 0xA5 and no range error is returned;
        // writeAfi masks the same way.
        return result("sdkRF15693WriteDsfid", CardsJni.getInstance().sdkRF15693WriteDsfid((char) (dsfid & 0xFF)));
    }

    @Override
    public int lockDsfid() {
        return result("sdkRF15693LockDsfid", CardsJni.getInstance().sdkRF15693LockDsfid());
    }

    @Override
    public int writeAfi(int afi) {
        return result("sdkRF15693WriteAfi", CardsJni.getInstance().sdkRF15693WriteAfi((char) (afi & 0xFF)));
    }

    @Override
    public int lockAfi() {
        return result("sdkRF15693LockAfi", CardsJni.getInstance().sdkRF15693LockAfi());
    }

    @Override
    public byte[] getSystemInfo() {
        // A fixed 14-byte buffer; the native call receives no length.
        byte[] info = new byte[SYSTEM_INFO_SIZE];
        int ret = CardsJni.getInstance().sdkRF15693ReadSystemInfo(info);
        return result("sdkRF15693ReadSystemInfo", ret) == 0 ? info : null;
    }
}

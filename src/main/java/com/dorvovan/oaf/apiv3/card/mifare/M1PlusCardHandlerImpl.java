/*
 * Wraps a native card library so callers get small integer status codes and byte arrays instead of
 * raw native results. Each method first checks its 0/1 flags and protocol numbers, returning -2
 * (or null) before any native call when they are out of range. It then calls the `CardsJni`
 * singleton and maps that layer's success code 1 to 0 and any other code to -1. Methods that
 * return bytes trim the native buffer to the length the library reports, or return null on
 * failure. `active()` differs: it calls `Ddi`, where 0 means success, and it turns a missing
 * native method or library into false. The class holds no state.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libcards.CardsJni;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

public class M1PlusCardHandlerImpl implements M1PlusCardHandler {

    /**
     * The `Context` is discarded, and the package-private constructor means instances are created
     * only from inside this package.
     */
    M1PlusCardHandlerImpl(Context mContext) {
    }

    @Override
    public boolean active() {
        // Catching `NoSuchMethodError` and `UnsatisfiedLinkError` makes a device without this
        // native layer report false instead of crashing the caller.
        try {
            int ret = Ddi.ddi_rf_activate();
            LogUtils.debug("activate return:{}", ret);
            // The `Ddi` layer reports success as 0, unlike the `CardsJni` calls below, which
            // report success as 1.
            if(ret==0)
            {
                return true;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            LogUtils.debug("active ");
            LogUtils.debug("active fail");
            return false;
        }
        return false;
    }

    @Override
    public int MPInit(int rf_protocol_type) {
        // Only protocol types 3 and 4 are accepted. Any other value returns -2 without touching
        // the native layer.
        if (rf_protocol_type != 3 && rf_protocol_type != 4) {
            return -2;
        }
        int ret = CardsJni.getInstance().sdkRFMFPInit(rf_protocol_type);
        LogUtils.debug("sdkRFMFPInit ret:{}", ret);
        // For example, a native result of 1 gives 0, while 0 or any negative code gives -1.
        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] MPGetVersion() {
        int ret;
        // The library writes up to this many bytes and puts the real count in `dstLen[0]`. The
        // second slot of `dstLen` is never read.
        byte[] dstData = new byte[128];
        int[] dstLen = new int[2];
        ret = CardsJni.getInstance().sdkRFMFPGetVersion(dstData, dstLen);
        LogUtils.debug("sdkRFMFPGetVersion ret:{}  dstLen:{}", ret, dstLen[0]);
        if (ret == 1) {
            // This trims the buffer to the reported length, so a reported length of 7 returns a
            // 7-byte array.
            return Arrays.copyOf(dstData, dstLen[0]);
        }
        return null;
    }

    @Override
    public byte[] MPGetOriginalitySig() {
        int ret;
        byte[] dstData = new byte[128];
        int[] dstLen = new int[2];
        ret = CardsJni.getInstance().sdkRFMFPGetOriginalitySig(dstData, dstLen);
        LogUtils.debug("sdkRFMFPGetOriginalitySig ret:{}  dstLen:{}", ret, dstLen[0]);
        if (ret == 1) {
            return Arrays.copyOf(dstData, dstLen[0]);
        }
        return null;
    }

    @Override
    public int MPAuthFirst(short blockNum, byte[] key, int authMode) {
        // `authMode` must be 0 or 1 and is passed to the library as a `char`. A null key is
        // rejected before the native call.
        if (key == null || (authMode != 0 && authMode != 1)) {
            return -2;
        }
        int ret = CardsJni.getInstance().sdkRFMFPAuthFirst(blockNum, key, (char) authMode);
        LogUtils.debug("sdkRFMFPAuthFirst ret:{}", ret);

        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPAuthNonFirst(short blockNum, byte[] key) {

        if (key == null) {
            return -2;
        }

        int ret = CardsJni.getInstance().sdkRFMFPAuthNonFirst(blockNum, key);
        LogUtils.debug("sdkRFMFPAuthNonFirst ret:{}", ret);

        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPResetAuth() {
        int ret = CardsJni.getInstance().sdkRFMFPResetAuth();
        LogUtils.debug("MPResetAuth ret:{}", ret);
        if (ret == 1) {
            return 0;
        }
        return -1;
    }


    @Override
    public int MPWritePersonal(short blockNum, byte[] keyA) {
        if (keyA == null) {
            return -2;
        }
        // The whole key array is sent, and its length is taken from the array itself.
        int ret = CardsJni.getInstance().sdkRFMFPWritePerso(blockNum, keyA, keyA.length);
        LogUtils.debug("MPWritePersonal ret:{}", ret);

        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPCommitPersonal(int rf_protocol_type) {
        // The accepted values here are 1 and 3, which is a different set from the 3 and 4 that
        // `MPInit` accepts.
        if (rf_protocol_type != 1 && rf_protocol_type != 3) {
            return -2;
        }
        int ret = CardsJni.getInstance().sdkRFMFPCommitPerso((char) rf_protocol_type);
        LogUtils.debug("MPCommitPersonal ret:{}", ret);

        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] MPRead(short blockNum, int numBlocks, int keyAorB, int needSwitch, int needCheck) {
        // Each flag must be 0 or 1, and a block count of 0 is rejected before any buffer is
        // allocated.
        if (numBlocks == 0 || (keyAorB != 0 && keyAorB != 1) || (needSwitch != 0 && needSwitch != 1) || (needCheck != 0 && needCheck != 1) ) {
            LogUtils.debug("Parameters error");
            return null;
        }
        // Sixteen bytes are reserved per block, so `numBlocks` = 3 gives a 48-byte buffer whose
        // size is also passed as the maximum length.
        byte[] pData = new byte[16 * numBlocks];
        int ret = CardsJni.getInstance().sdkRFMFPRead(blockNum, (char) numBlocks, (char) keyAorB, (char) needSwitch, (char) needCheck, pData, pData.length);
        LogUtils.debug("sdkRFMFPRead ret:{}", ret);
        if (ret == 1) {
            // The full buffer is returned untrimmed, because this native call reports no byte
            // count.
            return pData;
        }
        return null;

    }

    @Override
    public int MPWrite(short blockNum, int keyAorB, int needSwitch, int needCheck, byte[] data) {
        if (keyAorB != 0 && keyAorB != 1 || needSwitch != 0 && needSwitch != 1 || needCheck != 0 && needCheck != 1) {
            LogUtils.debug("Parameters error");
            return -2;
        }
        // `data` must be non-null, because its length is read here to tell the library how many
        // bytes to write.
        int ret = CardsJni.getInstance().sdkRFMFPWrite(blockNum, (char) keyAorB, (char) needSwitch, (char) needCheck, data, data.length);
        LogUtils.debug("sdkRFMFPWrite ret:{}", ret);
        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPIncValue(short blockNum, int delta, int keyAorB, int needSwitch) {
        if (keyAorB != 0 && keyAorB != 1 || needSwitch != 0 && needSwitch != 1) {
            return -2;
        }
        // `delta` is passed through unchanged, and only the key and switch flags are validated.
        int ret = CardsJni.getInstance().sdkRFMFPIncValue(blockNum, delta, (char) keyAorB, (char) needSwitch);
        LogUtils.debug("sdkRFMFPIncValue ret:{}", ret);
        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPDecValue(short blockNum, int delta, int keyAorB, int needSwitch) {
        if (keyAorB != 0 && keyAorB != 1 || needSwitch != 0 && needSwitch != 1) {
            return -2;
        }
        int ret = CardsJni.getInstance().sdkRFMFPDecValue(blockNum, delta, (char) keyAorB, (char) needSwitch);
        LogUtils.debug("sdkRFMFPDecValue ret:{}", ret);

        if (ret == 1) {
            return 0;
        }

        return -1;
    }

    @Override
    public int MPTransfer(short blockNum, int needSwitch) {
        if (needSwitch != 0 && needSwitch != 1) {
            return -2;
        }
        // Only the switch flag is validated; the block number goes straight to the library.
        int ret = CardsJni.getInstance().sdkRFMFPTransfer(blockNum, (char) needSwitch);
        LogUtils.debug("MPTransfer ret:{}", ret);

        if (ret == 1) {
            return 0;
        }
        return -1;
    }


    @Override
    public int MPWriteValue(short blockNum, int value) {
        // No argument is checked here, so both the block number and the value reach the native
        // call as given.
        int ret = CardsJni.getInstance().sdkRFMFPWriteValue(blockNum, value);
        LogUtils.debug("sdkRFMFPWriteValue ret:{}", ret);

        if (ret == 1) {
            return 0;
        }
        return -1;

    }

    @Override
    public int MPReadValue(short blockNum) {
        int value[] = new int[2];
        int ret = CardsJni.getInstance().sdkRFMFPReadValue(blockNum, value);
        LogUtils.debug("sdkRFMFPWriteValue ret:{}", ret);
        if (ret == 1) {
            // The native call writes the value into slot 0. On failure -1 is returned, which is
            // the same number a block holding -1 would produce.
            return value[0];
        }
        return -1;
    }

    @Override
    public int MPVcSupportLast(byte[] pICA, byte[] pSAk, char saklen, byte[] pConf, byte[] pUID, byte[] pICG) {

        // The arrays and `saklen` go to the library exactly as supplied, and no length or null
        // check is made here.
        int ret = CardsJni.getInstance().sdkRFMFPVcSupportLast(pICA, pSAk, saklen, pConf, pUID, pICG);
        LogUtils.debug("sdkRFMFPVcSupportLast ret:{}", ret);
        if (ret == 1) {
            return 0;
        }
        return -1;
    }

    @Override
    public int MPDeselect() {
        int ret = CardsJni.getInstance().sdkRFMFPDeselect();
        LogUtils.debug("sdkRFMFPDeselect ret:{}", ret);
        if (ret == 1) {
            return 0;
        }
        return -1;
    }

}

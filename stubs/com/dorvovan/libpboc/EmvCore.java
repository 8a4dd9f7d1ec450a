// Stand-in for the terminal's EMV kernel (libpboc, native, not on this machine): one kernel that
// keeps what it is loaded with (terminal attributes, AIDs, CA public keys, configuration TLVs,
// dynamic reader limits, scheme settings) and answers the reads of them. A transaction needs a
// card; this kernel has none in its reader, so a transaction ends with the no-card code. Kernel
// success is 1.
package com.dorvovan.libpboc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmvCore {
    public static final int SUCCESS = 1;
    public static final int FAIL = -1;
    /** No card answered in the reader. */
    public static final int NO_CARD = -213;

    /** The kernel's calls back into the SDK during a transaction. */
    public interface OnEmvCoreListener {
        void onRequestAmount();

        void onSelApp(com.dorvovan.libpboc.callback.AppInfo appInfo);

        void onConfirmEcSwitch();

        void onConfirmCardNo(com.dorvovan.libpboc.callback.ConfirmCardNoInfo cardNo);

        void onCardHolderInputPin(com.dorvovan.libpboc.callback.InputPwdInfo inputPwdInfo);

        void onCertVerify(com.dorvovan.libpboc.callback.CerInfo cerInfo);

        void onReadCardAgain(com.dorvovan.libpboc.callback.ReadCardAgainInfo readCardAgainInfo);

        void onAfterFinalSelectedApp();

        void onPrompt(int prompt);

        void onRemoveCard();
    }

    /** An external reader and PIN pad the kernel talks to instead of the terminal's own. */
    public interface EmvSmartPosExternal {
        int smartPosApdu(byte[] apdu, int len, byte[] outData, int[] outDataLen);

        int offlinePin(byte[] encipheredPIN, int enciphedPINLength);
    }

    private static EmvCore sInstance;
    private static EmvSmartPosExternal sExternalDevice;
    private static boolean sMbcardCertSupport;
    private static boolean sRupayForceOnline;

    private final Map<String, byte[]> mAids = new LinkedHashMap<>();
    private final Map<String, byte[]> mCapks = new LinkedHashMap<>();
    private final Map<String, byte[]> mConfigTlv = new LinkedHashMap<>();
    private final Map<String, Object> mSettings = new LinkedHashMap<>();
    private byte[] mTerminalAttribute;
    private String mAppId;
    private boolean mInit;
    private boolean mDebugLog;
    private boolean mCancelled;

    public static synchronized EmvCore getInstance() {
        if (sInstance == null) {
            sInstance = new EmvCore();
        }
        return sInstance;
    }

    public static void setEmvExternalDevice(EmvSmartPosExternal device) {
        sExternalDevice = device;
    }

    public static void setMbcardCertSupport(boolean support) {
        sMbcardCertSupport = support;
    }

    public static void setRupayForceOnline(boolean forceOnline) {
        sRupayForceOnline = forceOnline;
    }

    public synchronized void init() {
        mInit = true;
    }

    public synchronized void setAppId(String paramPath) {
        mAppId = paramPath;
    }

    public synchronized void initEmvConfiguration() {
        mCancelled = false;
    }

    public synchronized void initUserSetTag() {
        mConfigTlv.clear();
    }

    public void emvDebugLog(boolean on) {
        mDebugLog = on;
    }

    public synchronized void setTerminalAttribute(byte[] config, int len) {
        mTerminalAttribute = Arrays.copyOf(config, len);
    }

    // ---- AIDs and CA public keys: TLV records, keyed by 9F06 (and 9F22 for keys) ----

    public synchronized int setAid(byte[] tlv, int len) {
        byte[] aid = findTag(tlv, len, "9F06");
        if (aid == null) {
            return FAIL;
        }
        mAids.put(hex(aid), Arrays.copyOf(tlv, len));
        return SUCCESS;
    }

    public synchronized int delOneAid(byte[] aid, int len) {
        return mAids.remove(hex(Arrays.copyOf(aid, len))) != null ? SUCCESS : FAIL;
    }

    public synchronized void delAllAid() {
        mAids.clear();
    }

    public synchronized int getAidNum() {
        return mAids.size();
    }

    public synchronized List<byte[]> getAidList() {
        return new ArrayList<>(mAids.values());
    }

    public synchronized int setCapk(byte[] tlv, int len) {
        byte[] rid = findTag(tlv, len, "9F06");
        byte[] index = findTag(tlv, len, "9F22");
        if (rid == null || index == null) {
            return FAIL;
        }
        mCapks.put(hex(rid) + hex(index), Arrays.copyOf(tlv, len));
        return SUCCESS;
    }

    public synchronized int delOneCapk(byte[] rid, int index) {
        return mCapks.remove(hex(rid) + hex(new byte[]{(byte) index})) != null ? SUCCESS : FAIL;
    }

    public synchronized void delAllCapk() {
        mCapks.clear();
    }

    public synchronized int getCapkNum() {
        return mCapks.size();
    }

    public synchronized List<byte[]> getCapkList() {
        return new ArrayList<>(mCapks.values());
    }

    // ---- TLV data ----

    public synchronized int setIccConfigTLV(byte[] tag, byte[] data, int len) {
        mConfigTlv.put(hex(tag), Arrays.copyOf(data, len));
        return SUCCESS;
    }

    /** Card data exists only in a transaction; the kernel's own data is what it was given. */
    public synchronized byte[] getIccReadTLV(byte[] tag, boolean fromCard) {
        if (fromCard) {
            return null;
        }
        byte[] value = mConfigTlv.get(hex(tag));
        return value == null ? null : value.clone();
    }

    public synchronized void clearLog() {
        mConfigTlv.clear();
    }

    // ---- transaction ----

    public int emvProcessFlow1(EmvTransData transData, OnEmvCoreListener listener) {
        return mCancelled ? FAIL : NO_CARD;
    }

    public int emvProcessFlow2(byte onlineResult, byte[] rejCode, byte[] authCode, byte[] field55) {
        return NO_CARD;
    }

    public synchronized void cancelTransaction() {
        mCancelled = true;
    }

    public void onSetRequestAmountResponse(String amount) {
    }

    public void onSetSelAppResponse(int index) {
    }

    public void onSetConfirmEcSwitchResponse(boolean confirm) {
    }

    public void onSetConfirmCardNoResponse(boolean confirm) {
    }

    public void onSetPinInputResponse(boolean input, boolean bypass) {
    }

    public void onSetCertVerifyResponse(boolean pass) {
    }

    public void onSetReadCardAgainResponse(boolean again) {
    }

    public void onSetAfterFinalSelectedAppResponse(boolean go) {
    }

    public void onSetPromptResponse(boolean confirm) {
    }

    public void onSetRemoveCardResponse() {
    }

    /** 0: no contactless transaction has run. */
    public int getEmvContectLessMode() {
        return 0;
    }

    /** 0: no cardholder verification has run. */
    public int getEmvContactlessCvmResult() {
        return 0;
    }

    public boolean getSignNeed() {
        return false;
    }

    public byte[] getPayWaveResult() {
        return null;
    }

    public int setContactAAC() {
        return NO_CARD;
    }

    public boolean isPagoBancomatBTS() {
        return false;
    }

    /** 0: the kernel has not been told which interface a BANCOMAT card switched to. */
    public int getBancomatSwitchInterface() {
        return 0;
    }

    public byte[] getEmvContactlessKernelId() {
        return null;
    }

    // ---- scheme settings, kept as given ----

    public synchronized int setPaywaveDrl(DynamicReaderLimit[] drl) {
        return keep("paywaveDrl", drl);
    }

    public synchronized int setExpresspayDrl(DynamicReaderLimitForExpressPay[] normal, DynamicReaderLimitForExpressPay[] exceptional) {
        keep("expresspayExceptionalDrl", exceptional);
        return keep("expresspayDrl", normal);
    }

    public synchronized int selectAidFirst(byte aidLen, byte[] aid) {
        return keep("aidFirst", Arrays.copyOf(aid, aidLen));
    }

    public synchronized int contactlessAppendAidIntoKernel(int brand, byte aidLen, byte[] aid) {
        return keep("appendAid" + brand, Arrays.copyOf(aid, aidLen));
    }

    public synchronized void setUserAppendContactlessAidFirst(boolean first) {
        keep("appendAidFirst", first);
    }

    public synchronized void setPureImplOptions(byte options) {
        keep("pureImplOptions", options);
    }

    public synchronized int setPureKernelCapab(byte[] capab) {
        return keep("pureKernelCapab", capab.clone());
    }

    public synchronized int setPureMTOL(byte[] mtol, int len) {
        return keep("pureMtol", Arrays.copyOf(mtol, len));
    }

    public synchronized void setPureTransTypeValueForAAT(byte type) {
        keep("pureTransTypeForAat", type);
    }

    public synchronized int setDigitBANCOMATKernelId(byte[] kernelId, int kernelIdLen, byte[] ttq, int ttqLen) {
        keep("bancomatTtq", Arrays.copyOf(ttq, ttqLen));
        return keep("bancomatKernelId", Arrays.copyOf(kernelId, kernelIdLen));
    }

    public synchronized void setJcbTIP(byte[] tip) {
        keep("jcbTip", tip == null ? null : tip.clone());
    }

    public synchronized byte[] getJcbTIP() {
        byte[] tip = (byte[]) mSettings.get("jcbTip");
        return tip == null ? null : tip.clone();
    }

    public synchronized void setRupayTransType(byte transType) {
        keep("rupayTransType", transType);
    }

    public synchronized void setRupayParameter(byte cardUnlock, byte forCertification) {
        keep("rupayCardUnlock", cardUnlock);
        keep("rupayForCertification", forCertification);
    }

    public synchronized int setRupayServiceParam(InnerRupayServiceCommParam param, InnerRupayPRMACQKEY_L legacyKey, InnerRupayPRMACQKEY_NL[] nonLegacyKeys) {
        keep("rupayLegacyKey", legacyKey);
        keep("rupayNonLegacyKeys", nonLegacyKeys);
        return keep("rupayService", param);
    }

    public synchronized int setOfflineEncipherPinPkData(byte[] key, int len) {
        return keep("offlinePinPk", Arrays.copyOf(key, len));
    }

    public synchronized void setEmvOfflineCipher(byte[] random, byte[] cipher) {
        keep("offlineCipherRandom", random);
        keep("offlineCipher", cipher);
    }

    private int keep(String key, Object value) {
        mSettings.put(key, value);
        return SUCCESS;
    }

    /** Value of the first tag in a flat BER-TLV list, or null. */
    static byte[] findTag(byte[] tlv, int len, String tag) {
        int i = 0;
        while (i < len) {
            int start = i;
            if ((tlv[i++] & 0x1F) == 0x1F) {
                while (i < len && (tlv[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= len) {
                return null;
            }
            String current = hex(Arrays.copyOfRange(tlv, start, i));
            int valueLen = tlv[i++] & 0xFF;
            if (valueLen > 0x80) {
                int n = valueLen & 0x7F;
                valueLen = 0;
                while (n-- > 0 && i < len) {
                    valueLen = (valueLen << 8) | (tlv[i++] & 0xFF);
                }
            }
            if (valueLen > len - i) {
                return null;
            }
            if (current.equalsIgnoreCase(tag)) {
                return Arrays.copyOfRange(tlv, i, i + valueLen);
            }
            i += valueLen;
        }
        return null;
    }

    static String hex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}

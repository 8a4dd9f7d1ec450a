// Stand-in for the terminal's EMV kernel (libpboc, native, not on this machine): one kernel that
// keeps what it is loaded with (terminal attributes, AIDs, CA public keys, configuration TLVs,
// dynamic reader limits, scheme settings) and answers the reads of them. A transaction runs
// against the card the Ddi stand-in's reader holds: application selection among the card's AIDs
// the terminal supports, final selection, the amount when it was given none, card number
// confirmation, online PIN when the AID asks for it, then a request to go online; the online
// answer (flow 2) approves or declines. It also reads the card's EC balance and its transaction
// and load logs. The SDK's answers may come
// before the kernel waits for them. With an external reader set, a contactless transaction reads
// the card over APDUs through it (SELECT by AID, READ RECORD). Kernel success is 1.
package com.dorvovan.libpboc;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.TlvUtils;
import com.obmelio.ddiinterface.Ddi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EmvCore {
    public static final int SUCCESS = 1;
    public static final int FAIL = -1;
    /** No card answered in the reader. */
    public static final int NO_CARD = -213;
    /** The card has no application the terminal supports. */
    public static final int NO_APP = -202;
    /** The transaction was cancelled, by the SDK or by an answer that refused a step. */
    public static final int CANCELLED = -210;
    /** An answer did not come in time. */
    public static final int TIMEOUT = -211;
    /** The kernel asks to go online. */
    public static final int GO_ONLINE = 203;
    /** Declined. */
    public static final int DECLINED = 201;
    /** How long the kernel waits for each answer. */
    private static final long ANSWER_SECONDS = 60;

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

    /** Starts a new transaction: its card data set is empty; what the kernel was loaded with stays. */
    public synchronized void initEmvConfiguration() {
        mCancelled = false;
        mTxn = null;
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

    /** Card data exists only in a transaction; the kernel's own data is the transaction's, then what it was given. */
    public synchronized byte[] getIccReadTLV(byte[] tag, boolean fromCard) {
        String key = hex(tag);
        byte[] value = mTxn == null ? null : mTxn.get(key);
        if (value == null && !fromCard) {
            value = mConfigTlv.get(key);
        }
        return value == null ? null : value.clone();
    }

    public synchronized void clearLog() {
        mConfigTlv.clear();
    }

    // ---- transaction ----

    private final BlockingQueue<Object> mAnswers = new LinkedBlockingQueue<>();
    private Map<String, byte[]> mTxn;
    private boolean mContactless;
    private boolean mPinEntered;

    public int emvProcessFlow1(EmvTransData transData, OnEmvCoreListener listener) {
        mAnswers.clear();
        synchronized (this) {
            mTxn = null;
            mPinEntered = false;
            mContactless = transData.channelType == 1;
            if (mCancelled) {
                return CANCELLED;
            }
        }
        Ddi.EmvCard card = mContactless && sExternalDevice != null ? externalCard() : Ddi.card(mContactless);
        if (card == null) {
            return NO_CARD;
        }
        List<byte[]> candidates = new ArrayList<>();
        List<com.dorvovan.libpboc.callback.CandidateAppInfo> infos = new ArrayList<>();
        for (byte[] cardAid : card.aids) {
            if (terminalAid(cardAid) != null) {
                candidates.add(cardAid);
                byte[] label = card.data.get("50");
                infos.add(new com.dorvovan.libpboc.callback.CandidateAppInfo(cardAid,
                        label == null ? hex(cardAid).getBytes() : label, (byte) (infos.size() + 1)));
            }
        }
        if (candidates.isEmpty()) {
            return NO_APP;
        }
        int index = 0;
        if (candidates.size() > 1) {
            listener.onSelApp(new com.dorvovan.libpboc.callback.AppInfo(infos, true));
            Object answer = await();
            if (!(answer instanceof Integer) || (Integer) answer < 0 || (Integer) answer >= candidates.size()) {
                return answer == null ? TIMEOUT : CANCELLED;
            }
            index = (Integer) answer;
        }
        byte[] aid = candidates.get(index);
        listener.onAfterFinalSelectedApp();
        int step = confirmed(await());
        if (step != SUCCESS) {
            return step;
        }
        String amount = new String(transData.transAmt).trim();
        if (amount.isEmpty()) {
            listener.onRequestAmount();
            Object answer = await();
            if (!(answer instanceof String)) {
                return answer == null ? TIMEOUT : CANCELLED;
            }
            amount = (String) answer;
        }
        Map<String, byte[]> txn = new LinkedHashMap<>(card.data);
        txn.put("4F", aid);
        txn.put("9F02", bcd(amount));
        txn.put("9C", new byte[]{transData.b9C});
        // TVR (95) is always five zero bytes in this stub, while an EMV kernel sets its bits as
        // its checks run.
        txn.put("95", new byte[5]);
        txn.put("9B", new byte[]{(byte) 0xE8, 0x00});
        synchronized (this) {
            mTxn = txn;
        }
        byte[] pan = card.data.get("5A");
        listener.onConfirmCardNo(new com.dorvovan.libpboc.callback.ConfirmCardNoInfo(pan == null ? "" : hex(pan).replace("F", "")));
        step = confirmed(await());
        if (step != SUCCESS) {
            return step;
        }
        byte[] pinCap = findTag(terminalAid(aid), terminalAid(aid).length, "DF18");
        if (pinCap != null && pinCap[0] == 1) {
            byte[] tries = card.data.get("9F17");
            listener.onCardHolderInputPin(new com.dorvovan.libpboc.callback.InputPwdInfo(0, tries == null ? 3 : tries[0]));
            Object answer = await();
            if (!(answer instanceof boolean[])) {
                return answer == null ? TIMEOUT : CANCELLED;
            }
            boolean[] pin = (boolean[]) answer;
            if (!pin[0] && !pin[1]) {
                return CANCELLED;
            }
            mPinEntered = pin[0];
        }
        synchronized (this) {
            // In EMV the card returns 9F27 and 9F26 in its GENERATE AC answer. This stub sets 9F27
            // itself (0x80 asks to go online) and makes 9F26 from a hash.
            txn.put("9F27", new byte[]{(byte) 0x80});
            txn.put("9F26", cryptogram(txn));
        }
        return GO_ONLINE;
    }

    /**
     * @param onlineResult 1 when the host answered, 0 when it could not be reached
     * @param rejCode      the host's response code ("00" approves)
     */
    public synchronized int emvProcessFlow2(byte onlineResult, byte[] rejCode, byte[] authCode, byte[] field55) {
        if (mTxn == null) {
            return NO_CARD;
        }
        boolean approved = onlineResult == 1 && rejCode != null && "00".equals(new String(rejCode));
        if (rejCode != null) {
            mTxn.put("8A", rejCode);
        }
        if (authCode != null) {
            mTxn.put("89", authCode);
        }
        // Here too 9F27 (0x40 approves, 0x00 declines) and 9F26 come from the stub, where EMV
        // takes them from a second GENERATE AC to the card.
        mTxn.put("9F27", new byte[]{(byte) (approved ? 0x40 : 0x00)});
        mTxn.put("9F26", cryptogram(mTxn));
        return approved ? SUCCESS : DECLINED;
    }

    public synchronized void cancelTransaction() {
        mCancelled = true;
        mAnswers.add(Boolean.FALSE);
    }

    public void onSetRequestAmountResponse(String amount) {
        mAnswers.add(amount == null ? Boolean.FALSE : amount);
    }

    public void onSetSelAppResponse(int index) {
        mAnswers.add(index);
    }

    public void onSetConfirmEcSwitchResponse(boolean confirm) {
        mAnswers.add(confirm);
    }

    public void onSetConfirmCardNoResponse(boolean confirm) {
        mAnswers.add(confirm);
    }

    public void onSetPinInputResponse(boolean input, boolean bypass) {
        mAnswers.add(new boolean[]{input, bypass});
    }

    public void onSetCertVerifyResponse(boolean pass) {
        mAnswers.add(pass);
    }

    public void onSetReadCardAgainResponse(boolean again) {
        mAnswers.add(again);
    }

    public void onSetAfterFinalSelectedAppResponse(boolean go) {
        mAnswers.add(go);
    }

    public void onSetPromptResponse(boolean confirm) {
        mAnswers.add(confirm);
    }

    public void onSetRemoveCardResponse() {
        mAnswers.add(Boolean.TRUE);
    }

    private Object await() {
        try {
            return mAnswers.poll(ANSWER_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static int confirmed(Object answer) {
        if (answer == null) {
            return TIMEOUT;
        }
        return Boolean.TRUE.equals(answer) ? SUCCESS : CANCELLED;
    }

    /** The terminal's AID record that a card AID falls under (partial selection), or null. */
    private synchronized byte[] terminalAid(byte[] cardAid) {
        String aid = hex(cardAid);
        for (Map.Entry<String, byte[]> entry : mAids.entrySet()) {
            if (aid.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Amount digits as 6 bytes of BCD. */
    private static byte[] bcd(String digits) {
        String padded = "000000000000" + digits.replaceAll("[^0-9]", "");
        padded = padded.substring(padded.length() - 12);
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(padded.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** An application cryptogram over the transaction's data. */
    private static byte[] cryptogram(Map<String, byte[]> txn) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Map.Entry<String, byte[]> entry : txn.entrySet()) {
                if (!entry.getKey().equals("9F26")) {
                    digest.update(entry.getKey().getBytes());
                    digest.update(entry.getValue());
                }
            }
            return Arrays.copyOf(digest.digest(), 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- electronic cash balance and the card's logs ----

    /** Reads the card's EC balance (9F79) into the data of a new transaction. */
    public synchronized int readEcBalance(boolean contactless) {
        mTxn = null;
        int ret = selectable(contactless);
        byte[] balance = ret == SUCCESS ? Ddi.card(contactless).data.get("9F79") : null;
        if (balance == null) {
            return ret == SUCCESS ? FAIL : ret;
        }
        mTxn = new LinkedHashMap<>();
        mTxn.put("9F79", balance.clone());
        return SUCCESS;
    }

    /** Reads the card's transaction log, or its load log, into records. */
    public synchronized int readCardLog(boolean contactless, boolean loadLog, List<byte[]> records) {
        int ret = selectable(contactless);
        if (ret == SUCCESS) {
            Ddi.EmvCard card = Ddi.card(contactless);
            for (byte[] record : loadLog ? card.loadLog : card.transLog) {
                records.add(record.clone());
            }
        }
        return ret;
    }

    /** SUCCESS when the reader holds a card with an application the terminal supports. */
    private int selectable(boolean contactless) {
        Ddi.EmvCard card = Ddi.card(contactless);
        if (card == null) {
            return NO_CARD;
        }
        for (byte[] aid : card.aids) {
            if (terminalAid(aid) != null) {
                return SUCCESS;
            }
        }
        return NO_APP;
    }

    /** 1 (EMV) after a contactless transaction, 0 otherwise. */
    public synchronized int getEmvContectLessMode() {
        return mTxn != null && mContactless ? 1 : 0;
    }

    /** 3 (online PIN) when the PIN was entered, 1 (no CVM) otherwise, 0 with no transaction. */
    public synchronized int getEmvContactlessCvmResult() {
        if (mTxn == null) {
            return 0;
        }
        return mPinEntered ? 3 : 1;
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

    /**
     * The card on the external reader, read over APDUs: SELECT each terminal AID (the card's AID
     * from the FCI), then READ RECORD 1 for its data objects; null with no answer.
     */
    private Ddi.EmvCard externalCard() {
        List<byte[]> aids = new ArrayList<>();
        for (String aid : new ArrayList<>(mAids.keySet())) {
            byte[] select = ByteUtils.hexString2ByteArray("00A40400" + String.format("%02X", aid.length() / 2) + aid + "00");
            byte[] fci = exchange(select);
            byte[] template = fci == null ? null : findTag(fci, fci.length, "6F");
            byte[] cardAid = template == null ? null : findTag(template, template.length, "84");
            if (cardAid != null) {
                aids.add(cardAid);
            }
        }
        // An EMV kernel sends GET PROCESSING OPTIONS and reads the records its AFL lists. This
        // stub reads only record 1 of SFI 1 (P2 0C).
        byte[] record = aids.isEmpty() ? null : exchange(ByteUtils.hexString2ByteArray("00B2010C00"));
        if (record == null) {
            return null;
        }
        Map<String, byte[]> data = new LinkedHashMap<>();
        byte[] objects = findTag(record, record.length, "70");
        for (int i = 0; objects != null && i < objects.length; ) {
            int start = i;
            if ((objects[i++] & 0x1F) == 0x1F) {
                while ((objects[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            String tag = hex(Arrays.copyOfRange(objects, start, i));
            int len = objects[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = len << 8 | (objects[i++] & 0xFF);
                }
            }
            data.put(tag, Arrays.copyOfRange(objects, i, i + len));
            i += len;
        }
        return new Ddi.EmvCard(aids, data);
    }

    /** An APDU to the external reader; the response without its status word, or null unless 9000. */
    private static byte[] exchange(byte[] apdu) {
        byte[] out = new byte[512];
        int[] outLen = new int[1];
        if (sExternalDevice.smartPosApdu(apdu, apdu.length, out, outLen) != 0 || outLen[0] < 2
                || out[outLen[0] - 2] != (byte) 0x90 || out[outLen[0] - 1] != 0) {
            return null;
        }
        return Arrays.copyOf(out, outLen[0] - 2);
    }

    /** Value of the first tag in a flat BER-TLV list, or null. */
    static byte[] findTag(byte[] tlv, int len, String tag) {
        List<String> values = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(Arrays.copyOf(tlv, len)), tag);
        return values.isEmpty() ? null : ByteUtils.hexString2ByteArray(values.get(0));
    }

    static String hex(byte[] data) {
        return ByteUtils.byteArray2HexString(data).toUpperCase();
    }
}

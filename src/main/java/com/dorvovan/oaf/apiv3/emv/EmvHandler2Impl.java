package com.dorvovan.oaf.apiv3.emv;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.DynamicReaderLimitForExpressPay;
import com.dorvovan.libpboc.EmvCore;
import com.dorvovan.libpboc.EmvTransData;
import com.dorvovan.libpboc.InnerRupayPRMACQKEY_L;
import com.dorvovan.libpboc.InnerRupayPRMACQKEY_NL;
import com.dorvovan.libpboc.InnerRupayServiceCommParam;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.oaf.apiv3.card.cpu.PowerOnStatusKeeper;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPad;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPadImpl;
import com.dorvovan.oaf.apiv3.device.pinpad.P2PEUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.ExternalReader;
import com.dorvovan.oaf.apiv3.device.reader.ReaderTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.TrackUtils;
import com.dorvovan.oaf.apiv3.hsm.p2pe.P2PEConfiguration;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class EmvHandler2Impl implements EmvHandler2 {
    private final String TAG = "EmvService";
    private static final String EMV_FOLDER = "emv";
    /**
     * Handler on the "EmvThread2" HandlerThread. Kernel initialisation, emvProcessFlow1 and
     * emvProcessFlow2 are all posted here, so they run one at a time in the order they were posted
     * and never overlap.
     */
    private final Handler mHandler;
    private EmvCore mEmvCore;                                 // EMV 内核对象
    private OnEmvProcessListener2 mEmvProcessListener;     // EMV 交易监听
    private boolean mIsCancel;                                // 交易是否被取消
    /**
     * Twelve-character, zero-padded amount set by innerEmvTransDataMapper. It stays null when the
     * configuration has no amount. In that case REQUEST_AMOUNT is answered with null and the QPS
     * amount check cannot pass.
     */
    private String mTransAmount;
    /**
     * True for contactless entry. It is set per transaction in emvProcess and read by powerOn,
     * powerOff, the track helpers and the QPS check, so those calls act on the slot of the latest
     * transaction.
     */
    private boolean mIsRf;
    /**
     * 银联非接借记卡qps信息
     */
    private boolean mIsSupportUnionPayConactlessQps = false;
    /**
     * Twelve-digit QPS limit, compared as text with mTransAmount. The all-zero default is restored
     * at every emvProcess and replaced only when the UnionPay extension gives a non-empty limit.
     */
    private String mUnionPayConactlessQpsLimit = "000000000000";

    /**
     * P2PE settings of the current configuration. getTk2 and getTk2Ex pass them to P2PEUtils when
     * isP2PE is set, so track data then comes from that path instead of kernel tags.
     */
    private P2PEConfiguration securityConfiguration = null;
    //if true, getTk2 and getTk2Ex read the card data through P2PE
    private boolean isP2PE = false;
    /**
     * Transit flag of the current configuration. SetPayWaveTransitKernel edits the TTQ only when
     * this flag and mIsRf are both true.
     */
    private boolean isContactlessTransitKernel = false;

    /**
     * The handler thread is created with priority -10. kernel.init() is the first task posted, and
     * a looper runs tasks in order, so initialisation finishes before any emvProcess or
     * online-response task posted later begins.
     */
    private EmvHandler2Impl() {

        mEmvCore = EmvCore.getInstance();
        HandlerThread handlerThread = new HandlerThread("EmvThread2", -10);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("====EmvHandler2Impl start====");
                mEmvCore.init();
                LogUtils.debug("====EmvHandler2Impl end ====");
            }
        });
    }

    /**
     * Throws for an empty appId and otherwise sets the kernel's parameter directory from it. An
     * appId that contains a path separator is used as it stands. Any other appId is placed under
     * the app's files directory, e.g. "pay1" gives <filesDir>/emv/pay1/EmvCore/.
     */
    EmvHandler2Impl(Context context, String appId) {
        this();
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId can not be empty");
        }
        if (TextUtils.isEmpty(appId)) {
            String paramPath = context.getFilesDir().getAbsolutePath()+ File.separator + EMV_FOLDER + File.separator + "common" + File.separator;
            mEmvCore.setAppId(paramPath);
            LogUtils.debug("emv param path {}", paramPath);
        } else if (appId.contains(File.separator))  {
            mEmvCore.setAppId(appId);
            LogUtils.debug("emv param path {}", appId);
        } else {
            String paramPath = context.getFilesDir().getAbsolutePath()
                    + File.separator + EMV_FOLDER + File.separator +appId+ File.separator;
            paramPath = paramPath + "EmvCore" + File.separator;
            LogUtils.debug("emv param path start {}", paramPath);
            mEmvCore.setAppId(paramPath);
            LogUtils.debug("emv param path end {}", paramPath);
        }
    }

    /**
     * Returns -2 for a null listener or configuration, and 0 as soon as the work is posted. The
     * transaction result never comes from this return value; it arrives through listener callbacks
     * and ends with onFinish.
     */
    @Override
    public int emvProcess(final EmvTransConfigurationEntity emvTransConfigurationEntity, final OnEmvProcessListener2 listener) {
        LogUtils.info("call emvProcess");
        if ((listener == null)||(emvTransConfigurationEntity==null)) {
            return -2;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.info("emvProcess thread ：{}",Thread.currentThread());
                // State is reset on the handler thread just before the kernel runs, so values from
                // an earlier transaction cannot reach the track, CVM, QPS or TTQ checks of this
                // one.
                mEmvProcessListener = listener;
                mIsCancel = false;
                mTransAmount = null;
                mIsSupportUnionPayConactlessQps = false;
                mUnionPayConactlessQpsLimit = "000000000000";
                isContactlessTransitKernel = emvTransConfigurationEntity.isContactlessTransitFlag();

                securityConfiguration = emvTransConfigurationEntity.getSecurityConfiguration();

                isP2PE = P2PEUtils.isP2PEMode();

                LogUtils.info("before initEmvConfiguration");
                if (mEmvCore != null) {
                    mEmvCore.initEmvConfiguration();
                }
                LogUtils.info("after initEmvConfiguration");

                // mIsRf must be set before powerOn, which chooses between the RF field and the
                // ICC1 contact slot from it.
                mIsRf = (emvTransConfigurationEntity.getEmvEntryModeEnum() == EmvEntryModeEnum.EMV_ENTRY_MODE_CONTACTLESS);
                // Copied into a final local for the result mapping after the kernel call returns.
                final boolean isRfMode = mIsRf;
                LogUtils.info("before powerOn");
                // If activation or power-on fails, the transaction ends at once with -8014 and the
                // kernel is never started. The PROCESS_FINISH path of emvListenerDeal still calls
                // powerOff.
                boolean isPowerOn = powerOn();
                if (!isPowerOn) {
                    Bean bean = new Bean();
                    bean.event = LocalEvent.PROCESS_FINISH;
                    bean.retCode = -8014;
                    bean.entity = null;
                    emvListenerDeal(bean, mEmvProcessListener);
                    return;
                }
                LogUtils.info("after powerOn");

                if(EmvEntryModeEnum.EMV_ENTRY_MODE_CONTACT.equals(emvTransConfigurationEntity.getEmvEntryModeEnum())){
                    // For contact cards the system timeout is raised to 120000 for the whole of
                    // emvProcessFlow1 and set to 30000 afterwards. The contactless path leaves the
                    // timeout untouched.
                    Ddi.ddi_sys_set_timeout(120000);
                }
                LogUtils.info("emvProcessFlow1 start");
                // innerEmvTransDataMapper also fills mTransAmount and the QPS fields as a side
                // effect, so it must run before any kernel callback that reads them. Kernel
                // callbacks raised during this call go to mEmvCoreListener.
                int ret = mEmvCore.emvProcessFlow1(innerEmvTransDataMapper(emvTransConfigurationEntity), mEmvCoreListener);
                if(EmvEntryModeEnum.EMV_ENTRY_MODE_CONTACT.equals(emvTransConfigurationEntity.getEmvEntryModeEnum())){
                    Ddi.ddi_sys_set_timeout(30000);
                }
                // cvmResultFlag is isRfMode, so a kernel decline (201, 211 or 301) becomes -8002
                // for contactless and -8007 for contact. -8019 (kernel 203 or 303) means the
                // kernel wants online authorisation, so the caller gets onOnlineProc instead of
                // onFinish.
                final int retCode = emvResultMapper(ret, false, isRfMode);
                if (retCode == -8019) {
                    Bean bean = new Bean();
                    bean.event = LocalEvent.REQUEST_ONLINE;
                    emvListenerDeal(bean, mEmvProcessListener);
                } else {
                    // 交易出错时外部非接设备提示
                    if ((mReaderTypeEnum == ReaderTypeEnum.OUTER)
                            && (retCode != -8002) && (retCode != -8003) && (retCode != -8004) && (retCode != -8005)
                            && (retCode != -8006) && (retCode != -8007) && (retCode != -8026) && (retCode != -8019)) {
                        externalReaderBeep(false);
                        onUpdateExternalReaderLed(CONTACTLESS_TRANSACTION_STATE.ERROR);
                    }
                    Bean bean = new Bean();
                    bean.event = LocalEvent.PROCESS_FINISH;
                    bean.retCode = retCode;
                    bean.entity = null;
                    emvListenerDeal(bean, mEmvProcessListener);
                }
            }
        });
        return 0;
    }

    /**
     * Routes one Bean event. Amount, EC-switch and certificate requests are answered to the kernel
     * here without involving the caller. The other events become listener calls, which the caller
     * answers through the matching onSet…Response method. The listener is the one read from
     * mEmvProcessListener when the event was raised.
     */
    private void emvListenerDeal(final Bean bean, final OnEmvProcessListener2 listener) {
        if (listener == null) {
            powerOff();
            return;
        }
        // Once cancelled, every event, whatever its type, ends the transaction as onFinish(-8020,
        // null) and powers the card off. A null listener, set by emvProcessAbort, drops events
        // silently but still powers the card off.
        if (mIsCancel) {
            // 交易已取消
            mEmvCore.initUserSetTag();
            listener.onFinish(-8020, null);
            powerOff();
            return;
        }
        switch (bean.event) {
            // The kernel is given the amount of this transaction; with none, the request is refused.
            case REQUEST_AMOUNT:
                LogUtils.info("call onSetRequestAmountResponse");
                mEmvCore.onSetRequestAmountResponse(mTransAmount);
                break;
            case SELECT_APP:
                listener.onSelApp(bean.appNameList, bean.appInfoList, bean.isFirstSelect);
                break;
            case CONFIRM_EC_SWITCH:
                LogUtils.info("call onSetConfirmEcSwitchResponse");
                // The EC switch here, and certificate verification below, are accepted
                // automatically with true. The listener never sees either event.
                mEmvCore.onSetConfirmEcSwitchResponse(true);
                break;
            case CONFIRM_CARD_NO:
                listener.onConfirmCardNo(bean.cardInfo);
                break;
            case REQUEST_INPUT_PIN:
                listener.onCardHolderInputPin(bean.isOnlinePin, bean.leftTimes);
                break;
            case CONFIRM_CERT:
                LogUtils.info("call onSetCertVerifyResponse");
                mEmvCore.onSetCertVerifyResponse(true);
                break;
            case REQUEST_ONLINE:
                listener.onOnlineProc();
                break;
            case READ_CARD_AGAIN:
                // The card is powered off before the caller is asked to tap again.
                // onSetContactlessTapCardResponse powers it on again before answering the kernel.
                powerOff();
                listener.onContactlessTapCardAgain();
                break;
            case AFTER_FINAL_SELECTED_APP:
                // On an external reader this sets READ_APPLICATION and then PROCESSING, leaving
                // red, green and blue lit before the pre-GPO hook. The kernel waits until the
                // caller answers with onSetTransInitBeforeGPOResponse.
                if (mReaderTypeEnum == ReaderTypeEnum.OUTER) {
                    onUpdateExternalReaderLed(CONTACTLESS_TRANSACTION_STATE.READ_APPLICATION);
                    onUpdateExternalReaderLed(CONTACTLESS_TRANSACTION_STATE.PROCESSING);
                }
                listener.onTransInitBeforeGPO();
                break;
            case PROCESS_FINISH:
                // initUserSetTag runs before onFinish and powerOff after it, so the card is still
                // powered while the listener handles onFinish.
                mEmvCore.initUserSetTag();
                listener.onFinish(bean.retCode, bean.entity);
                powerOff();
                break;
            case PROMPT:
                PromptEnum promptEnum = null;
                // Kernel prompt codes 0 to 3 map to the four PromptEnum values. Any other code
                // reaches onPrompt as null.
                switch (bean.prompt) {
                    case 0:
                        promptEnum = PromptEnum.APP_SELECTION_IS_NOT_ACCEPTED;
                        break;
                    case 1:
                        promptEnum = PromptEnum.OFFLINE_PIN_INCORRECT;
                        break;
                    case 2:
                        promptEnum = PromptEnum.OFFLINE_PIN_CORRECT;
                        break;
                    case 3:
                        promptEnum = PromptEnum.OFFLINE_PIN_INCORRECT_TRY_AGAIN;
                        break;
                }
                listener.onPrompt(promptEnum);
                break;
            case REMOVE_CARD:
                // 拔卡外部非接设备UI
                if (mReaderTypeEnum == ReaderTypeEnum.OUTER) {
                    externalReaderBeep(true);
                    onUpdateExternalReaderLed(CONTACTLESS_TRANSACTION_STATE.FINISH);
                }
                listener.onRemoveCard();
                break;
            default:
                break;
        }
    }

    /**
     * Track 2 text for onConfirmCardNo. In P2PE mode it comes from P2PEUtils; otherwise tag 57 is
     * read from the kernel, falling back to tag 9F6B. The bytes become upper-case hex with one
     * trailing F pad nibble removed, e.g. bytes ending 0x1F give text ending "1". Returns null
     * when neither tag has data.
     */
    private String getTk2() {
        if (isP2PE) {
            return P2PEUtils.processP2PEGetCardData(securityConfiguration);
        }
        String tk2 = null;
        byte[] bytes = getTlv(new byte[]{(byte) 0x57}, EmvDataSourceEnum.FROM_KERNEL);
        if (bytes != null) {
            tk2 = ByteUtils.byteArray2HexString(bytes).toUpperCase();
            if (tk2.endsWith("F")) {
                tk2 = tk2.substring(0, tk2.length() - 1);
            }
        } else {
            bytes = getTlv(ByteUtils.hexString2ByteArray("9f6b"), EmvDataSourceEnum.FROM_KERNEL);
            if (bytes != null) {
                LogUtils.info("call getTk2Ex PAYPASS MSD");
                tk2 = ByteUtils.byteArray2HexString(bytes).toUpperCase();
                if (tk2.endsWith("F")) {
                    tk2 = tk2.substring(0, tk2.length() - 1);
                }
            }
        }
        return tk2;
    }

    /**
     * Track 2 text for getEmvCardDataInfo. Unlike getTk2, tag 9F6B is tried only for contactless
     * MSD mode when tag 4F contains A000000004, and a second MSD branch for A000000025 reads tag
     * DF812B. When these branches give nothing, tag 57 is read exactly as in getTk2.
     */
    private String getTk2Ex() {
        LogUtils.info("call getTk2Ex");
        if (isP2PE) {
            return P2PEUtils.processP2PEGetCardData(securityConfiguration);
        }
        String tk2 = null;
        byte[] bytes;
        if (mIsRf && (getEmvContactlessMode() == EmvModeEnum.MSD)) {
            bytes = getTlv(new byte[]{(byte) 0x4F}, EmvDataSourceEnum.FROM_KERNEL);
            if (bytes != null) {
                if (ByteUtils.byteArray2HexString(bytes).toUpperCase().contains("A000000004")) {
                    //mastercard rf
                    bytes = getTlv(ByteUtils.hexString2ByteArray("9f6b"), EmvDataSourceEnum.FROM_KERNEL);
                    if (bytes != null) {
                        LogUtils.info("call getTk2Ex PAYPASS MSD");
                        tk2 = ByteUtils.byteArray2HexString(bytes).toUpperCase();
                        if (tk2.endsWith("F")) {
                            tk2 = tk2.substring(0, tk2.length() - 1);
                        }
                        return tk2;
                    }
                } else if (ByteUtils.byteArray2HexString(bytes).toUpperCase().contains("A000000025")){
                    // expresspay非接
                    bytes = getTlv(ByteUtils.hexString2ByteArray("df812b"), EmvDataSourceEnum.FROM_KERNEL);
                    if (bytes != null) {
                        LogUtils.info("call getTk2Ex EXPRESSPAY MSD");
                        // This tag holds ASCII track text, so it is decoded as characters, not
                        // hex. Example: ";4000123=2512?" becomes "4000123D2512".
                        tk2 = new String(bytes).toUpperCase();
                        // 去掉磁道起止符，分隔符转成D
                        tk2 = tk2.replace(";","");
                        tk2 = tk2.replace("?","");
                        tk2 = tk2.replace("=","D");
                        if (tk2.endsWith("F")) {
                            tk2 = tk2.substring(0, tk2.length() - 1);
                        }
                        return tk2;
                    }
                }
            }
        }
        bytes = getTlv(new byte[]{(byte) 0x57}, EmvDataSourceEnum.FROM_KERNEL);
        if (bytes != null) {
            tk2 = ByteUtils.byteArray2HexString(bytes).toUpperCase();
            if (tk2.endsWith("F")) {
                tk2 = tk2.substring(0, tk2.length() - 1);
            }
        }
        return tk2;
    }

    /**
     * Card sequence number from tag 5F34 as upper-case hex, e.g. one byte 0x01 gives "01". Returns
     * null when the kernel has no value.
     */
    private String getCardSn() {
        byte[] csnBytes = getTlv(new byte[]{0x5F, 0x34}, EmvDataSourceEnum.FROM_KERNEL);
        if (csnBytes == null) {
            return null;
        }
        return ByteUtils.byteArray2HexString(csnBytes).toUpperCase();
    }

    /**
     * Brings up the card for mIsRf's slot. PowerOnStatusKeeper marks the slot as on after a result
     * of 0, and a slot already marked on is reported as success without touching hardware. Because
     * powerOff clears the mark, a powerOn after powerOff activates the card again. Returns true
     * only for a result of 0.
     */
    private boolean powerOn() {

        LogUtils.debug("准备激活卡片");
        int ret = -1;
        if (mIsRf) {   // 非接走这里
            if (!PowerOnStatusKeeper.getInstance().isPowerOn(CardSlotTypeEnum.RF)) {
                LogUtils.debug("RF卡片未激活，自动激活");
                // The external reader is used only when initReader chose OUTER. A null or INNER
                // reader type uses the built-in RF field.
                ret = mReaderTypeEnum == ReaderTypeEnum.OUTER ? mExternalReader.activate() : Ddi.ddi_rf_activate();
                LogUtils.debug("激活{}", ret == 0 ? "成功" : "失败");
                if (ret == 0) {
                    PowerOnStatusKeeper.getInstance().setStatus(CardSlotTypeEnum.RF, true);
                }
            } else {
                LogUtils.debug("RF卡片已激活");
                ret = 0;
            }
        } else {   // 接触
            if (!PowerOnStatusKeeper.getInstance().isPowerOn(CardSlotTypeEnum.ICC1)) {
                LogUtils.debug("ICC卡片未上电，自动上电");
                // Slot 0 is powered with a 64-byte ATR buffer. The ATR is only logged.
                byte[] atr = new byte[64];
                ret = Ddi.ddi_iccpsam_poweron(0, atr);
                LogUtils.debug("上电{}", ret == 0 ? "成功" : "失败");
                LogUtils.debug("ddi_iccpsam_poweron{}", ret);
                LogUtils.debug("ddi_iccpsam_poweron atr{}", ByteUtils.byteArray2HexString(atr));
                if (ret == 0) {
                    PowerOnStatusKeeper.getInstance().setStatus(CardSlotTypeEnum.ICC1, true);
                }
            } else {
                LogUtils.debug("ICC卡片已上电");
                ret = 0;
            }
        }
        return ret == 0 ? true : false;
    }

    /**
     * Powers down the slot chosen by mIsRf and clears its mark in PowerOnStatusKeeper in every
     * case, so the next powerOn activates the card again. The built-in RF path calls remove,
     * poweroff and close in that order.
     */
    private void powerOff() {
        LogUtils.debug("准备下电");
        if (mIsRf) {
            LogUtils.debug("非接卡槽关闭");
            if (mReaderTypeEnum == ReaderTypeEnum.OUTER) {
                mExternalReader.powerOff();
            } else {
                Ddi.ddi_rf_remove();
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            }
            PowerOnStatusKeeper.getInstance().setStatus(CardSlotTypeEnum.RF, false);
        } else {
            LogUtils.debug("接触卡槽关闭");
            Ddi.ddi_iccpsam_poweroff(0);
            Ddi.ddi_iccpsam_close(0);
            PowerOnStatusKeeper.getInstance().setStatus(CardSlotTypeEnum.ICC1, false);
        }
    }

    /**
     * Sets the cancel flag and asks the kernel to stop, but keeps the listener. The next event
     * reaching emvListenerDeal therefore ends as onFinish(-8020), and kernel callbacks that see
     * the flag answer the kernel with a refusal directly.
     */
    @Override
    public void emvProcessCancel() {
        LogUtils.info("call emvProcessCancel");
        mIsCancel = true;
        mEmvCore.cancelTransaction();
    }

    @Override
    public void emvProcessAbort() {
        LogUtils.info("call emvProcessAbort");
        mIsCancel = true;
        mEmvProcessListener = null;
        mEmvCore.cancelTransaction();
    }

    /**
     * Passes the whole array and its length to the kernel. It returns 0 without checking the
     * kernel's result; only a null array gives -2.
     */
    @Override
    public int initTermConfig(final byte[] terminalConfig) {
        LogUtils.info("call initTermConfig");
        if (terminalConfig == null) {
            return -2;
        }

        mEmvCore.setTerminalAttribute(terminalConfig, terminalConfig.length);
        return 0;
    }

    /**
     * Loads AIDs one at a time, and a list may mix raw TLV bytes, AidEntity objects and hex TLV
     * strings. Returns -2 for an empty list or at the first item of another type, -1 at the first
     * item the kernel does not accept with 1, and 0 when all items load. Items loaded before a
     * failure stay in the kernel.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> int setAidParaList(final List<T> aidList) {
        LogUtils.info("call setAidParaList");
        if (aidList == null || aidList.size() == 0) {
            return -2;
        }
        byte[] b = null;
        int ret = 0;
        for (T t : aidList) {
            ret = -1;
            if (t instanceof byte[]) {
                b = (byte[]) t;
            } else if (t instanceof AidEntity) {
                b = ByteUtils.hexString2ByteArray(aidEntityToTlv((AidEntity) t));
            } else if (t instanceof String) {
                b = ByteUtils.hexString2ByteArray((String) t);
            } else {
                return -2;
            }

            ret = mEmvCore.setAid(b, b.length);
            if (ret != 1) {
                return -1;
            }
            // ret goes back to 0 after each accepted item, so a fully loaded list returns 0.
            ret = 0;
        }
        return ret;
    }

    /**
     * Builds one AID record as concatenated TLV in upper-case hex for setAidParaList;
     * tlvToAidEntity reads the same tags back. One-byte fields are cast to byte, so only the low
     * eight bits survive, e.g. 300 becomes 0x2C. Tags df22 and df23 are left out when their values
     * are null.
     */
    private String aidEntityToTlv(AidEntity aidEntity) {
        StringBuilder aidStr = new StringBuilder();
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9f06", ByteUtils.hexString2ByteArray(aidEntity.getAid()))));     // aid
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df01", new byte[]{(byte) aidEntity.getAsi()})));      // asi
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9f09", ByteUtils.hexString2ByteArray(aidEntity.getAppVerNum()))));    // 应用版本号

        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df11", ByteUtils.hexString2ByteArray(aidEntity.getTacDefault()))));     // tacDefault
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df12", ByteUtils.hexString2ByteArray(aidEntity.getTacOnline()))));     // tacOnline
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df13", ByteUtils.hexString2ByteArray(aidEntity.getTacDenial()))));     // tacDenial
        // Floor limit and threshold are sent as four binary bytes, e.g. 5000 → "1388" → "00001388"
        // → 00 00 13 88. leftPad only lengthens, so a longer hex string is sent as it stands.
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9f1b", ByteUtils.hexString2ByteArray(leftPad(Integer.toHexString((int) aidEntity.getFloorLimit()), 8, '0')))));   // floorlimit

        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df15", ByteUtils.hexString2ByteArray(leftPad(Integer.toHexString((int) aidEntity.getThreshold()), 8, '0'))))); // threshold

        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df16", new byte[]{(byte) aidEntity.getMaxTargetPercent()})));      // maxTargetPer
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df17", new byte[]{(byte) aidEntity.getTargetPercent()}))); // targetPercent
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df14", ByteUtils.hexString2ByteArray(aidEntity.getDDOL())))); // ddol
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df18", new byte[]{(byte) aidEntity.getOnlinePinCap()})));   // onlinePinCap


        // These limits are sent as twelve decimal digits packed two per byte, e.g. 15000 →
        // "000000015000" → 00 00 00 01 50 00. tlvToAidEntity parses them back as decimal.
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9f7b", ByteUtils.hexString2ByteArray(String.format(Locale.ENGLISH, "%012d", aidEntity.getTransLimit())))));      // 交易限额

        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df21", ByteUtils.hexString2ByteArray(String.format(Locale.ENGLISH, "%012d", aidEntity.getContactlessCvmLimit())))));    // ctls 持卡人验证方法限额


        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df20", ByteUtils.hexString2ByteArray(String.format(Locale.ENGLISH, "%012d", aidEntity.getContactlessTransLimit())))));
        aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df19", ByteUtils.hexString2ByteArray(String.format(Locale.ENGLISH, "%012d", aidEntity.getContactlessFloorLimit())))));

        if (aidEntity.getTransType() != null)
            aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df22", ByteUtils.hexString2ByteArray(aidEntity.getTransType()))));

        if (aidEntity.getAidEntryModeEnum() != null)
            aidStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df23", new byte[]{(byte) aidEntity.getAidEntryModeEnum().ordinal()})));

        return aidStr.toString().toUpperCase();
    }


    /*
     * 字符串左填充
     */
    private String leftPad(String originStr, int size, char padChar) {
        if (originStr != null && originStr.length() >= size) {
            return originStr;
        }
        StringBuilder builder = new StringBuilder(originStr == null ? "" : originStr);
        while (builder.length() < size) {
            builder.insert(0, padChar);
        }
        return builder.toString();
    }

    @Override
    public int setDynamicReaderLimitListForPaywave(List<DynamicReaderLimitEntity> dynamicReaderLimitEntityList) {
        if (dynamicReaderLimitEntityList == null || dynamicReaderLimitEntityList.size() == 0) {
            return -2;
        }
        int ret = 0;
        int drLsize = dynamicReaderLimitEntityList.size();
        DynamicReaderLimit[] dynamicReaderLimit = new DynamicReaderLimit[drLsize];
        DynamicReaderLimitEntity entity;
        for (int i = 0; i < drLsize; i++) {
            entity = dynamicReaderLimitEntityList.get(i);
            dynamicReaderLimit[i] = new DynamicReaderLimit();
            dynamicReaderLimit[i].appProgIDlen = (byte) entity.getAppProgID().length;
            // Each copy stops at the destination length, so a longer source value is cut to the
            // size of the kernel structure.
            System.arraycopy(entity.getAppProgID(), 0, dynamicReaderLimit[i].appProgID, 0, Math.min(entity.getAppProgID().length, dynamicReaderLimit[i].appProgID.length));
            // Flags are ORed into the first RCP byte from the top bit down. For example, status
            // check and zero-amount check alone give 0x80 | 0x40 = 0xC0 before the low-nibble OR
            // below.
            dynamicReaderLimit[i].paywaveRCP[0] |= entity.isStatusCheck() ? 0x80 : 0x00;
            dynamicReaderLimit[i].paywaveRCP[0] |= entity.isAuthOfZeroCheck() ? 0x40 : 0x00;
            dynamicReaderLimit[i].paywaveRCP[0] |= entity.getAuthOfZeroCheckOption() > 0 ? 0x20 : 0x00;
            dynamicReaderLimit[i].paywaveRCP[0] |= entity.isReaderContactlessTransLimitCheck() ? 0x10 : 0x00;
            dynamicReaderLimit[i].paywaveRCP[0] |= entity.isReaderCVMReqLimitCheck() ? 0x08 : 0x00;
            dynamicReaderLimit[i].paywaveRCP[0] |= entity.isReaderContactlessFloorLimitCheck() ? 0x04 : 0x00;
            dynamicReaderLimit[i].paywaveRCP[0] |= 0x0F;

            System.arraycopy(entity.getReaderContactlessTransLimit(), 0, dynamicReaderLimit[i].paywaveTransLimit, 0,
                    Math.min(entity.getReaderContactlessTransLimit().length, dynamicReaderLimit[i].paywaveTransLimit.length));
            System.arraycopy(entity.getReaderCVMReqLimit(), 0, dynamicReaderLimit[i].paywaveCVMLimit, 0,
                    Math.min(entity.getReaderCVMReqLimit().length, dynamicReaderLimit[i].paywaveCVMLimit.length));
            System.arraycopy(entity.getReaderContactlessFloorLimit(), 0, dynamicReaderLimit[i].paywaveFloorLimit, 0,
                    Math.min(entity.getReaderContactlessFloorLimit().length, dynamicReaderLimit[i].paywaveFloorLimit.length));
        }
        int setRet = mEmvCore.setPaywaveDrl(dynamicReaderLimit);
        if (setRet != 1) {
            return -1;
        }
        return ret;
    }

    @Override
    public int setDynamicReaderLimitListForExpressPay(List<DynamicReaderLimitEntity> dynamicReaderLimitEntityList) {
        if (dynamicReaderLimitEntityList == null || dynamicReaderLimitEntityList.size() == 0) {
            return -2;
        }
        int ret = 0;
        int drLsize = dynamicReaderLimitEntityList.size();
        DynamicReaderLimitForExpressPay[] normalDrl = new DynamicReaderLimitForExpressPay[drLsize];
        DynamicReaderLimitForExpressPay[] exceptionalDrl = null;
        DynamicReaderLimitEntity entity;
        for (int i = 0; i < drLsize; i++) {
            entity = dynamicReaderLimitEntityList.get(i);
            normalDrl[i] = new DynamicReaderLimitForExpressPay();

            if (entity.isDrlSupport()) {
                normalDrl[i].enable = (byte) 0x01;
            } else {
                normalDrl[i].enable = (byte) 0x00;
            }
            if (entity.isReaderContactlessTransLimitCheck()) {
                normalDrl[i].supportRCTLCheck = (byte) 0x01;
            } else {
                normalDrl[i].supportRCTLCheck = (byte) 0x00;
            }
            if (entity.isReaderCVMReqLimitCheck()) {
                normalDrl[i].supportCVMLimitCheck = (byte) 0x01;
            } else {
                normalDrl[i].supportCVMLimitCheck = (byte) 0x00;
            }
            if (entity.isReaderContactlessFloorLimitCheck()) {
                normalDrl[i].supportFloorLimitCheck = (byte) 0x01;
            } else {
                normalDrl[i].supportFloorLimitCheck = (byte) 0x00;
            }
            System.arraycopy(entity.getAppProgID(), 0, normalDrl[i].appProgID, 0, Math.min(entity.getAppProgID().length, normalDrl[i].appProgID.length));

            // The length byte records the smaller of the source and destination sizes, and the
            // copy uses that same count. For example, an 8-byte source into a 6-byte field records
            // 6 and copies the first 6 bytes.
            normalDrl[i].transLimitlen = (byte) Math.min(entity.getReaderContactlessTransLimit().length, normalDrl[i].transLimit.length);
            System.arraycopy(entity.getReaderContactlessTransLimit(), 0, normalDrl[i].transLimit, 0, normalDrl[i].transLimitlen);

            normalDrl[i].CVMLimitlen = (byte) Math.min(entity.getReaderCVMReqLimit().length, normalDrl[i].CVMLimit.length);
            System.arraycopy(entity.getReaderCVMReqLimit(), 0, normalDrl[i].CVMLimit, 0, normalDrl[i].CVMLimitlen);

            normalDrl[i].FloorLimitlen = (byte) Math.min(entity.getReaderContactlessFloorLimit().length, normalDrl[i].FloorLimit.length);
            System.arraycopy(entity.getReaderContactlessFloorLimit(), 0, normalDrl[i].FloorLimit, 0, normalDrl[i].FloorLimitlen);
        }

        int setRet = mEmvCore.setExpresspayDrl(normalDrl, exceptionalDrl);
        if (setRet != 1) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public int setDynamicReaderLimitListForExpressPay(DynamicReaderLimitEntity exceptionalDrlEntity,
                                                      List<DynamicReaderLimitEntity> dynamicReaderLimitEntityList) {
        if (dynamicReaderLimitEntityList == null || dynamicReaderLimitEntityList.size() == 0 || exceptionalDrlEntity == null) {
            return -2;
        }
        int ret = 0;
        int drLsize = dynamicReaderLimitEntityList.size();
        DynamicReaderLimitForExpressPay[] normalDrl = new DynamicReaderLimitForExpressPay[drLsize];
        DynamicReaderLimitForExpressPay[] exceptionalDrl;
        DynamicReaderLimitEntity entity;
        for (int i = 0; i < drLsize; i++) {
            entity = dynamicReaderLimitEntityList.get(i);
            normalDrl[i] = new DynamicReaderLimitForExpressPay();

            if (entity.isDrlSupport()) {
                normalDrl[i].enable = (byte) 0x01;
            } else {
                normalDrl[i].enable = (byte) 0x00;
            }
            if (entity.isReaderContactlessTransLimitCheck()) {
                normalDrl[i].supportRCTLCheck = (byte) 0x01;
            } else {
                normalDrl[i].supportRCTLCheck = (byte) 0x00;
            }
            if (entity.isReaderCVMReqLimitCheck()) {
                normalDrl[i].supportCVMLimitCheck = (byte) 0x01;
            } else {
                normalDrl[i].supportCVMLimitCheck = (byte) 0x00;
            }
            if (entity.isReaderContactlessFloorLimitCheck()) {
                normalDrl[i].supportFloorLimitCheck = (byte) 0x01;
            } else {
                normalDrl[i].supportFloorLimitCheck = (byte) 0x00;
            }
            System.arraycopy(entity.getAppProgID(), 0, normalDrl[i].appProgID, 0, Math.min(entity.getAppProgID().length, normalDrl[i].appProgID.length));

            normalDrl[i].transLimitlen = (byte) Math.min(entity.getReaderContactlessTransLimit().length, normalDrl[i].transLimit.length);
            System.arraycopy(entity.getReaderContactlessTransLimit(), 0, normalDrl[i].transLimit, 0, normalDrl[i].transLimitlen);

            normalDrl[i].CVMLimitlen = (byte) Math.min(entity.getReaderCVMReqLimit().length, normalDrl[i].CVMLimit.length);
            System.arraycopy(entity.getReaderCVMReqLimit(), 0, normalDrl[i].CVMLimit, 0, normalDrl[i].CVMLimitlen);

            normalDrl[i].FloorLimitlen = (byte) Math.min(entity.getReaderContactlessFloorLimit().length, normalDrl[i].FloorLimit.length);
            System.arraycopy(entity.getReaderContactlessFloorLimit(), 0, normalDrl[i].FloorLimit, 0, normalDrl[i].FloorLimitlen);
        }
        exceptionalDrl = new DynamicReaderLimitForExpressPay[1];
        exceptionalDrl[0] = new DynamicReaderLimitForExpressPay();
        if (exceptionalDrlEntity.isDrlSupport()) {
            exceptionalDrl[0].enable = (byte) 0x01;
        } else {
            exceptionalDrl[0].enable = (byte) 0x00;
        }
        if (exceptionalDrlEntity.isReaderContactlessTransLimitCheck()) {
            exceptionalDrl[0].supportRCTLCheck = (byte) 0x01;
        } else {
            exceptionalDrl[0].supportRCTLCheck = (byte) 0x00;
        }
        if (exceptionalDrlEntity.isReaderCVMReqLimitCheck()) {
            exceptionalDrl[0].supportCVMLimitCheck = (byte) 0x01;
        } else {
            exceptionalDrl[0].supportCVMLimitCheck = (byte) 0x00;
        }
        if (exceptionalDrlEntity.isReaderContactlessFloorLimitCheck()) {
            exceptionalDrl[0].supportFloorLimitCheck = (byte) 0x01;
        } else {
            exceptionalDrl[0].supportFloorLimitCheck = (byte) 0x00;
        }
        System.arraycopy(exceptionalDrlEntity.getAppProgID(), 0, exceptionalDrl[0].appProgID, 0,
                Math.min(exceptionalDrlEntity.getAppProgID().length, exceptionalDrl[0].appProgID.length));
        exceptionalDrl[0].transLimitlen = (byte) Math.min(exceptionalDrlEntity.getReaderContactlessTransLimit().length, exceptionalDrl[0].transLimit.length);
        System.arraycopy(exceptionalDrlEntity.getReaderContactlessTransLimit(), 0, exceptionalDrl[0].transLimit, 0, exceptionalDrl[0].transLimitlen);
        exceptionalDrl[0].CVMLimitlen = (byte) Math.min(exceptionalDrlEntity.getReaderCVMReqLimit().length, exceptionalDrl[0].CVMLimit.length);
        System.arraycopy(exceptionalDrlEntity.getReaderCVMReqLimit(), 0, exceptionalDrl[0].CVMLimit, 0, exceptionalDrl[0].CVMLimitlen);
        exceptionalDrl[0].FloorLimitlen = (byte) Math.min(exceptionalDrlEntity.getReaderContactlessFloorLimit().length, exceptionalDrl[0].FloorLimit.length);
        System.arraycopy(exceptionalDrlEntity.getReaderContactlessFloorLimit(), 0, exceptionalDrl[0].FloorLimit, 0, exceptionalDrl[0].FloorLimitlen);

        int setRet = mEmvCore.setExpresspayDrl(normalDrl, exceptionalDrl);
        if (setRet != 1) {
            ret = -1;
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> int setCAPKList(final List<T> capkList) {
        LogUtils.info("call setCAPKList");
        if (capkList == null || capkList.size() == 0) {
            return -2;
        }
        byte[] b = null;
        int ret = 0;
        for (T t : capkList) {
            ret = -1;
            if (t instanceof byte[]) {
                b = (byte[]) t;
            } else if (t instanceof CapkEntity) {
                b = ByteUtils.hexString2ByteArray(capkEntityToTlv((CapkEntity) t));
            } else if (t instanceof String) {
                b = ByteUtils.hexString2ByteArray((String) t);
            } else {
                return -2;
            }
            ret = mEmvCore.setCapk(b, b.length);
            if (ret != 1) {
                return -1;
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Builds one CAPK record as upper-case TLV hex with the tags tlvToCapkEntity decodes. The
     * index and both indicator fields keep only their low byte.
     */
    private String capkEntityToTlv(CapkEntity capkEntity) {
        StringBuilder capkStr = new StringBuilder();
        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9f06", ByteUtils.hexString2ByteArray(capkEntity.getRid()))));      // rid
        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("9f22", new byte[]{(byte) capkEntity.getCapkIdx()})));     // capkidx
        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df05", ByteUtils.hexString2ByteArray(capkEntity.getExpireDate())))); // expire_date
        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df06", new byte[]{(byte) capkEntity.getHashInd()})));    // hash_ind
        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df07", new byte[]{(byte) capkEntity.getArithInd()}))); // arith_ind

        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df02", ByteUtils.hexString2ByteArray(capkEntity.getModulus())))); // modulus
        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df04", ByteUtils.hexString2ByteArray(capkEntity.getExponent()))));  // exponent

        capkStr.append(ByteUtils.byteArray2HexString(TlvUtils.getTLVData("df03", ByteUtils.hexString2ByteArray(capkEntity.getCheckSum()))));    // checksum

        return capkStr.toString().toUpperCase();
    }

    @Override
    public byte[] getTlv(final byte[] tagList, final EmvDataSourceEnum emvDataSourceEnum) {
        LogUtils.info("call getTlv");
        if (tagList == null || tagList.length == 0) {
            return null;
        }
        LogUtils.debug("tag {} form {}", ByteUtils.byteArray2HexString(tagList), (emvDataSourceEnum == EmvDataSourceEnum.FROM_CARD) ? "card" : "kernel");

        byte[] ret = mEmvCore.getIccReadTLV(tagList, emvDataSourceEnum == EmvDataSourceEnum.FROM_CARD);
        if (ret != null) {
            LogUtils.debug("tag {},data {}", ByteUtils.byteArray2HexString(tagList), ByteUtils.byteArray2HexString(ret));
            return ret;
        }
        LogUtils.debug("data null");
        return null;
    }

    @Override
    public int setTlv(final byte[] tagList, final byte[] data) {
        LogUtils.info("call setTlv");
        if (tagList == null || tagList.length == 0 || data == null) {
            return -2;
        }

        if (1 == mEmvCore.setIccConfigTLV(tagList, data, data.length)) {
            return 0;
        }
        return -1;
    }

    @Override
    public int clearLog() {
        mEmvCore.clearLog();
        return 0;
    }

    @Override
    public void onSetSelAppResponse(final int selAppResponse) {
        LogUtils.info("call onSetSelAppResponse");
        mEmvCore.onSetSelAppResponse(selAppResponse);
    }

    /**
     * For a contactless transit transaction whose tag 4F contains one of the listed prefixes,
     * reads the TTQ (tag 9F66) and writes it back with bit 0x01 of the first byte set, e.g. 0x36
     * becomes 0x37. Without a TTQ value nothing is changed.
     */
    private void SetPayWaveTransitKernel(){
        Log.d("TransitKernel", "isContactlessTransitKernel:" + isContactlessTransitKernel);
        if(mIsRf && isContactlessTransitKernel ){//非接触 && 中间卡

            byte[] data = getTlv(new byte[]{(byte) 0x4F}, EmvDataSourceEnum.FROM_KERNEL);
            if(data != null && (ByteUtils.byteArray2HexString(data).toUpperCase().contains("A000000003")
                    || ByteUtils.byteArray2HexString(data).toUpperCase().contains("A000000099")
                    || ByteUtils.byteArray2HexString(data).toUpperCase().contains("A000000098")
                    || ByteUtils.byteArray2HexString(data).toUpperCase().contains("A0000001211010")
            )){
                // TTQ 第一字节最低位置1
                byte[] ttqdata = getTlv(ByteUtils.hexString2ByteArray("9F66"), EmvDataSourceEnum.FROM_KERNEL);
                if(null != ttqdata)
                {
                    Log.d("TransitKernel", "SetPayWaveTransitKernel, TTQ" + ByteUtils.byteArray2HexString(ttqdata));
                    ttqdata[0] = (byte) (ttqdata[0] | 0x01);
                    Log.d("TransitKernel", "SetPayWaveTransitKernel, TTQ" + ByteUtils.byteArray2HexString(ttqdata));
                    setTlv(ByteUtils.hexString2ByteArray("9F66"), ttqdata);
                }
            }
        }
    }

    @Override
    public void onSetTransInitBeforeGPOResponse(boolean agree) {
        LogUtils.info("call onSetTransInitBeforeGPOResponse");
        // 中间卡时修改TTQ
        SetPayWaveTransitKernel();
        mEmvCore.onSetAfterFinalSelectedAppResponse(agree);
    }

    @Override
    public void onSetConfirmCardNoResponse(boolean agree) {
        LogUtils.info("call onSetConfirmCardNoResponse");
        mEmvCore.onSetConfirmCardNoResponse(agree);
    }

    @Override
    public void onSetRemoveCardResponse() {
        LogUtils.info("call onSetRemoveCardResponse");
        mEmvCore.onSetRemoveCardResponse();
    }

    @Override
    public void onSetOnlineProcResponse(final int onlineRespCode, final EmvOnlineResultEntity entity) {
        LogUtils.info("call onSetOnlineProcResponse");
        LogUtils.debug("mHandler:{}", mHandler);
        boolean result = mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("call onSetOnlineProcResponse handler");
                byte[] rejCode = null;
                byte[] authCode = null;
                byte[] recvF55 = null;

                if (entity != null) {
                    LogUtils.debug("rejCode {}", entity.getRejCode());
                    LogUtils.debug("authCode {}", entity.getAuthCode());
                    LogUtils.debug("recvF55 {}", ByteUtils.byteArray2HexString(entity.getRecvField55()));

                    rejCode = TextUtils.isEmpty(entity.getRejCode()) ? null : entity.getRejCode().getBytes();
                    authCode = TextUtils.isEmpty(entity.getAuthCode()) ? null : entity.getAuthCode().getBytes();
                    recvF55 = entity.getRecvField55();
                }

                // 二次授权
                int ret = mEmvCore.emvProcessFlow2((byte) (onlineRespCode == 0 ? 1 : 0), rejCode, authCode, recvF55);
                LogUtils.debug("二次授权结果 {}", ret);
                // Both flags are false here, so a kernel decline becomes -8007.
                ret = emvResultMapper(ret, false, false);
                // Tag DF31 is read after the second stage. The entity carries it only when it has
                // bytes, and the entity is attached only when the mapped result is 0.
                byte[] scriptResult = mEmvCore.getIccReadTLV(new byte[]{(byte) 0xDF, 0x31}, false);

                LogUtils.debug("scriptResult {}", ByteUtils.byteArray2HexString(scriptResult));

                EmvProcessResultEntity tmpEntity = new EmvProcessResultEntity();
                if ((scriptResult != null) && (scriptResult.length > 0)) {
                    tmpEntity.scriptResult = scriptResult;
                }

                // When judgeIssuerAuthErr holds, success becomes -8026 with the script result and
                // failure becomes -8022 with no entity. Without that condition the mapped code is
                // passed on unchanged.
                if (ret == 0) {
                    if (judgeIssuerAuthErr()) {
                        Bean bean = new Bean();
                        bean.event = LocalEvent.PROCESS_FINISH;
                        bean.retCode = -8026;
                        bean.entity = tmpEntity;
                        emvListenerDeal(bean, mEmvProcessListener);
                    } else {
                        Bean bean = new Bean();
                        bean.event = LocalEvent.PROCESS_FINISH;
                        bean.retCode = 0;
                        bean.entity = tmpEntity;
                        emvListenerDeal(bean, mEmvProcessListener);
                    }
                } else {
                    if (judgeIssuerAuthErr()) {
                        Bean bean = new Bean();
                        bean.event = LocalEvent.PROCESS_FINISH;
                        bean.retCode = -8022;
                        bean.entity = null;
                        emvListenerDeal(bean, mEmvProcessListener);
                    } else {
                        Bean bean = new Bean();
                        bean.event = LocalEvent.PROCESS_FINISH;
                        bean.retCode = ret;
                        bean.entity = null;
                        emvListenerDeal(bean, mEmvProcessListener);
                    }
                }
            }
        });
        LogUtils.debug("onSetOnlineProcResponse mHandler return:{}", result);
    }

    @Override
    public void onSetPinInputResponse(boolean inputResult, boolean cancelPinInput) {
        LogUtils.info("call onSetPinInputResponse");
        mEmvCore.onSetPinInputResponse(inputResult, cancelPinInput);
    }

    @Override
    public void onSetContactlessTapCardResponse(boolean tapCardAgain) {
        LogUtils.info("call onSetContactlessTapCardResponse");
        // powerOn runs first because the READ_CARD_AGAIN event powered the card off. Its result is
        // not checked.
        powerOn();
        mEmvCore.onSetReadCardAgainResponse(tapCardAgain);
    }

    @Override
    public void onSetPromptResponse(boolean prompt) {
        LogUtils.info("call onSetPromptResponse");
        mEmvCore.onSetPromptResponse(prompt);
    }

    @Override
    public synchronized void delAllAid() {
        LogUtils.info("call delAllAid");
        mEmvCore.delAllAid();
    }

    @Override
    public synchronized void delAllCapk() {
        LogUtils.info("call delAllCapk");
        mEmvCore.delAllCapk();
    }

    @Override
    public synchronized boolean delOneAid(byte[] aid) {
        LogUtils.info("call delOneAid");
        return (aid != null) && (mEmvCore.delOneAid(aid, aid.length) == 1);
    }

    @Override
    public synchronized boolean delOneCapk(byte[] rid, int index) {
        LogUtils.info("call delOneCapk");
        return (rid != null) && (mEmvCore.delOneCapk(rid, index) == 1);
    }

    @Override
    public String getTlvByTags(String[] tags) {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        for (String tag : tags) {
            byte[] tmp = getTlv(ByteUtils.hexString2ByteArray(tag), EmvDataSourceEnum.FROM_KERNEL);
            if (tmp != null && tmp.length > 0) {
                buffer.put(TlvUtils.getTLVData(tag, tmp));
            }
        }
        byte[] result = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
        return ByteUtils.byteArray2HexString(result);
    }

    @Override
    public void emvDebugLog(boolean onOffFlag) {

        mEmvCore.emvDebugLog(onOffFlag);
    }

    @Override
    public EmvModeEnum getEmvContactlessMode() {
        final int mode = mEmvCore.getEmvContectLessMode();
        EmvModeEnum temp;
        switch (mode) {
            case 0:
                temp = EmvModeEnum.UNDEF;
                break;
            case 1:
                temp = EmvModeEnum.EMV;
                break;
            case 2:
                temp = EmvModeEnum.MSD;
                break;
            case 3:
                temp = EmvModeEnum.LEGACY;
                break;
            default:
                temp = EmvModeEnum.EMV;
                break;
        }
        return temp;
    }

    @Override
    public EmvCvmResultEnum getEmvCvmResult() {
        EmvCvmResultEnum resultEnum = getSdkEmvCvmResultEnum();
        if (((resultEnum == EmvCvmResultEnum.EMV_CVMR_ONLINEPIN) || (resultEnum == EmvCvmResultEnum.EMV_CVMR_SIGNATURE))
                && judgeUnionPayContactlessQpsFreePwd()) {
            return EmvCvmResultEnum.EMV_CVMR_NA;
        }
        return getSdkEmvCvmResultEnum();
    }

    @Override
    public boolean getSignNeed() {
        boolean ret = mEmvCore.getSignNeed();
        if (ret) {
            if (judgeUnionPayContactlessQpsFreePwd()) {
                return false;
            }
        }
        return ret;
    }

    @Override
    public synchronized int getAidListNum() {
        return mEmvCore.getAidNum();
    }

    @Override
    public synchronized int getCapkListNum() {
        return mEmvCore.getCapkNum();
    }

    @Override
    public synchronized List<AidEntity> getAidList() {
        List<AidEntity> ret = new ArrayList<AidEntity>();
        List<byte[]> list = mEmvCore.getAidList();
        if (list == null) {
            return null;
        }
        for (byte[] bytes : list) {
            ret.add(tlvToAidEntity(ByteUtils.byteArray2HexString(bytes)));
        }
        return ret;
    }

    /**
     * Decodes one kernel AID record. Only the first value of each tag is used, and an absent tag
     * leaves the entity's default.
     */
    private AidEntity tlvToAidEntity(String tlv) {
        AidEntity entity = new AidEntity();
        List<String> list = TlvUtils.decodingTLV(tlv, "9f06");   // aid
        if (!list.isEmpty()) {
            entity.setAid(list.get(0));
        }
        list = TlvUtils.decodingTLV(tlv, "df01");    // asi
        if (!list.isEmpty()) {
            entity.setAsi(Integer.valueOf(list.get(0)));
        }
        list = TlvUtils.decodingTLV(tlv, "9f09"); // 应用版本号
        if (!list.isEmpty()) {
            entity.setAppVerNum(list.get(0));
        }
        list = TlvUtils.decodingTLV(tlv, "df11"); // tacDefault
        if (!list.isEmpty()) {
            entity.setTacDefault(list.get(0));
        }
        list = TlvUtils.decodingTLV(tlv, "df12"); // tacOnline
        if (!list.isEmpty()) {
            entity.setTacOnline(list.get(0));
        }
        list = TlvUtils.decodingTLV(tlv, "df13"); // tacDenial
        if (!list.isEmpty()) {
            entity.setTacDenial(list.get(0));
        }
        list = TlvUtils.decodingTLV(tlv, "9f1b"); // floorlimit
        if (!list.isEmpty()) {
            // Binary limits are parsed base 16, e.g. "00001388" gives 5000, which reverses
            // aidEntityToTlv.
            entity.setFloorLimit(Integer.parseInt(list.get(0), 16));
        }
        list = TlvUtils.decodingTLV(tlv, "df15"); // threshold
        if (!list.isEmpty()) {
            entity.setThreshold(Integer.parseInt(list.get(0), 16));
        }
        list = TlvUtils.decodingTLV(tlv, "df16"); // maxTargetPer
        if (!list.isEmpty()) {
            entity.setMaxTargetPercent(Integer.parseInt(list.get(0), 16));
        }
        list = TlvUtils.decodingTLV(tlv, "df17"); // targetPercent
        if (!list.isEmpty()) {
            entity.setTargetPercent(Integer.parseInt(list.get(0), 16));
        }
        list = TlvUtils.decodingTLV(tlv, "df14"); // ddol
        if (!list.isEmpty()) {
            entity.setDDOL(list.get(0));
        }
        list = TlvUtils.decodingTLV(tlv, "df18"); // onlinePinCap
        if (!list.isEmpty()) {
            entity.setOnlinePinCap(Integer.parseInt(list.get(0), 16));
        }

        list = TlvUtils.decodingTLV(tlv, "9f7b"); // 交易限额
        if (!list.isEmpty()) {
            // Packed decimal limits are parsed as decimal text, e.g. "000000015000" gives 15000.
            entity.setTransLimit(Long.valueOf(list.get(0)));
        }
        list = TlvUtils.decodingTLV(tlv, "df21"); // ctls 持卡人验证方法限额
        if (!list.isEmpty()) {
            entity.setContactlessCvmLimit(Long.valueOf(list.get(0)));
        }
        list = TlvUtils.decodingTLV(tlv, "df20"); // ctls
        if (!list.isEmpty()) {
            entity.setContactlessTransLimit(Long.valueOf(list.get(0)));
        }
        list = TlvUtils.decodingTLV(tlv, "df19"); // ctls
        if (!list.isEmpty()) {
            entity.setContactlessFloorLimit(Long.valueOf(list.get(0)));
        }

        list = TlvUtils.decodingTLV(tlv, "df22");
        if (!list.isEmpty()) entity.setTransType(list.get(0));
        list = TlvUtils.decodingTLV(tlv, "df23");
        if (!list.isEmpty()) {
            switch (Integer.parseInt(list.get(0), 16)) {
                case 1:
                    entity.setAidEntryModeEnum(AidEntryModeEnum.AID_ENTRY_CONTACT);
                    break;
                case 2:
                    entity.setAidEntryModeEnum(AidEntryModeEnum.AID_ENTRY_CONTACTLESS);
                    break;
                case 3:
                default:
                    entity.setAidEntryModeEnum(AidEntryModeEnum.AID_ENTRY_CONTACT_CONTACTLESS);
                    break;
            }
        }

        return entity;
    }

    @Override
    public synchronized List<CapkEntity> getCapkList() {
        List<CapkEntity> ret = new ArrayList<CapkEntity>();
        List<byte[]> list = mEmvCore.getCapkList();
        if (list == null || list.size() == 0) {
            return null;
        }
        for (byte[] bytes : list) {
            ret.add(tlvToCapkEntity(ByteUtils.byteArray2HexString(bytes)));
        }
        return ret;
    }

    /**
     * Reverses capkEntityToTlv. Index and indicators are parsed base 16; RID, expiry date,
     * modulus, exponent and checksum stay hex strings.
     */
    private CapkEntity tlvToCapkEntity(String tlv) {
        CapkEntity entity = new CapkEntity();
        List<String> list = TlvUtils.decodingTLV(tlv, "9f06");
        if (!list.isEmpty()) entity.setRid(list.get(0));
        list = TlvUtils.decodingTLV(tlv, "9f22");
        if (!list.isEmpty()) entity.setCapkIdx(Integer.parseInt(list.get(0), 16));
        list = TlvUtils.decodingTLV(tlv, "df05");
        if (!list.isEmpty()) entity.setExpireDate(list.get(0));
        list = TlvUtils.decodingTLV(tlv, "df06");
        if (!list.isEmpty()) entity.setHashInd(Integer.parseInt(list.get(0), 16));
        list = TlvUtils.decodingTLV(tlv, "df07");
        if (!list.isEmpty()) entity.setArithInd(Integer.parseInt(list.get(0), 16));

        list = TlvUtils.decodingTLV(tlv, "df02");
        if (!list.isEmpty()) entity.setModulus(list.get(0));
        list = TlvUtils.decodingTLV(tlv, "df04");
        if (!list.isEmpty()) entity.setExponent(list.get(0));

        list = TlvUtils.decodingTLV(tlv, "df03");
        if (!list.isEmpty()) entity.setCheckSum(list.get(0));

        return entity;
    }

    /**
     * 内核返回值转成接口返回码
     *
     * @param ret           内核返回值
     * @param onlineFlag    拒绝时为true返回-8006，否则返回-8007
     * @param cvmResultFlag 拒绝时为true返回-8002
     * @return 接口返回码
     */
    int emvResultMapper(int ret, boolean onlineFlag, boolean cvmResultFlag) {
        int tmpRet = -1;
        // Codes not listed map to -1. Examples: kernel 1 or 304 gives 0, -325 gives -8027 and 203
        // gives -8019. Kernel 211 gives -8007 with both flags false, -8006 with onlineFlag alone,
        // and -8002 whenever cvmResultFlag is true.
        switch (ret) {
            case -326:
            case 1:
            case 202:
            case 208:
            case 209:
            case 210:
            case 212:
            case 213:
            case 214:
            case 302:
            case 304:
                tmpRet = 0;
                break;
            case -325:
            case -242:
            case -109:
                tmpRet = -8027;
                break;
            case -401:
                tmpRet = -8031;
                break;
            case -331:
                tmpRet = -8030;
                break;
            case -330:
                tmpRet = -8032;
                break;
            case -329:
                tmpRet = -8033;
                break;
            case -321:
            case -301:
            case -229:
            case -220:
            case -202:
                tmpRet = -8025;
                break;
            case -319:
            case -223:
                tmpRet = -8001;
                break;
            case -316:
            case -215:
                tmpRet = -8024;
                break;
            case -315:
            case -214:
                tmpRet = -8013;
                break;
            case -314:
            case -213:
                tmpRet = -8014;
                break;
            case -313:
            case -212:
                tmpRet = -8029;
                break;
            case -312:
            case -211:
                tmpRet = -8010;
                break;
            case -311:
            case -210:
                tmpRet = -8020;
                break;
            case -310:
            case -304:
            case -302:
            case -222:
            case -219:
            case -209:
            case -203:
                tmpRet = -8021;
                break;
            case -308:
            case -207:
                tmpRet = -8012;
                break;
            case -307:
            case -306:
            case -305:
            case -206:
            case -205:
            case -204:
                tmpRet = -8009;
                break;
            case -303:
            case -221:
                tmpRet = -8028;
                break;
            case -231:
                tmpRet = -8015;
                break;
            case -225:
                tmpRet = -8017;
                break;
            case -224:
                tmpRet = -8016;
                break;
            case 203:
            case 303:
                tmpRet = -8019;
                break;
            case 201:
            case 211:
            case 301:
                tmpRet = (onlineFlag ? -8006 : -8007);
                if (cvmResultFlag) {
                    tmpRet = -8002;
                }
                break;
            default:
                tmpRet = -1;
                break;
        }
        LogUtils.debug("resultFliter in {} out {}", ret, tmpRet);
        return tmpRet;
    }

    /**
     * Indexes byte 4 of tag 95 directly, so a tag 95 shorter than five bytes would throw. Tag 9B
     * is read only when the tag 95 bit is set, and the result is true only when both bits are set.
     */
    private boolean judgeIssuerAuthErr() {
        // TVR 第5字节 0x40 且 TSI 第1字节 0x10 同时置位
        byte[] tlv95Retdata = mEmvCore.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        boolean judeg95 = (tlv95Retdata != null && ((tlv95Retdata[4] & 0x40) == 0x40)) ? true : false;
        boolean judeg9B = false;
        if (judeg95) {
            byte[] tlv9BRetdata = mEmvCore.getIccReadTLV(new byte[]{(byte) 0x9B}, false);
            judeg9B = (tlv9BRetdata != null && ((tlv9BRetdata[0] & 0x10) == 0x10)) ? true : false;
        }
        return judeg9B;
    }

    /**
     * 交易配置转为内核交易数据
     *
     * @param entity 交易配置
     * @return 内核交易数据
     */
    private EmvTransData innerEmvTransDataMapper(EmvTransConfigurationEntity entity) {
        EmvTransData emvTransData = new EmvTransData();
        if (entity.getEmvProcessFlowEnum() != null) {
            switch (entity.getEmvProcessFlowEnum()) {
                case EMV_PROCESS_FLOW_STANDARD:
                    emvTransData.procType = 0;
                    break;
                case EMV_PROCESS_FLOW_READ_APPDATA:
                    emvTransData.procType = 1;
                    break;
                default:
                    emvTransData.procType = 0;
                    break;
            }
        }

        if (!TextUtils.isEmpty(entity.getTraceNo())) {
            // The trace number is sent as packed digits, e.g. "123" → "00000123" → 00 00 01 23.
            emvTransData.traceNo = ByteUtils.hexString2ByteArray(leftPad(entity.getTraceNo(), 8, '0'));
        }


        if (!TextUtils.isEmpty(entity.getTransAmount())) {
            // The amount is sent as twelve ASCII digits, not packed, e.g. "1500" → "000000001500".
            // The same padded text becomes mTransAmount.
            emvTransData.transAmt = leftPad(entity.getTransAmount(), 12, '0').getBytes();// 交易金额
            mTransAmount = leftPad(entity.getTransAmount(), 12, '0');
        }

        if (!TextUtils.isEmpty(entity.getCashbackAmount())) {
            emvTransData.cashbackAmt = leftPad(entity.getCashbackAmount(), 12, '0').getBytes();
        }
        if (!TextUtils.isEmpty(entity.getTransDate())) {
            // Date and time are six digits packed into three bytes, e.g. time "93015" → "093015" →
            // 09 30 15.
            emvTransData.transDate = ByteUtils.hexString2ByteArray(leftPad(entity.getTransDate(), 6, '0'));// 交易日期
        }
        if (!TextUtils.isEmpty(entity.getTransTime())) {
            emvTransData.transTime = ByteUtils.hexString2ByteArray(leftPad(entity.getTransTime(), 6, '0'));// 交易时间
        }
        if (entity.getMerName() != null) {
            // Merchant name bytes are cut to at most 40.
            int len = Math.min(entity.getMerName().length, 40);
            emvTransData.merName = Arrays.copyOfRange(entity.getMerName(), 0, len);
        }
        if (!TextUtils.isEmpty(entity.getMerId()))
            emvTransData.merId = leftPad(entity.getMerId(), 15, '0').getBytes();// 商户号
        if (!TextUtils.isEmpty(entity.getTermId())) {
            emvTransData.termId = leftPad(entity.getTermId(), 8, '0').getBytes();//9F 1C 终端号
        }
        emvTransData.b9C = entity.getEmvTransType();// 交易类型 9c
        // 9F 7A 电子现金终端支持指示器
        emvTransData.isSupportEC = 0;
        // 渠道类型
        emvTransData.channelType = (byte) entity.getEmvEntryModeEnum().ordinal();
        // 强制联机
        emvTransData.isForceOnline = entity.isContactForceOnline() ? (byte) 0x01 : (byte) 0x00;
        emvTransData.isDefaultEC = 0;
        // supportQpassTypes stays 0 unless a UnionPay extension is present, which sets it to 0xFF.
        emvTransData.supportQpassTypes = 0;

        if (!TextUtils.isEmpty(entity.getCountryCode())) {
            // Country and currency codes are sent as three ASCII digits, e.g. "36" → "036".
            emvTransData.countryCode = leftPad(entity.getCountryCode(), 3, '0').getBytes();
            LogUtils.debug("emvTransData.countryCode {}", ByteUtils.byteArray2HexString(emvTransData.countryCode));
        }

        if (!TextUtils.isEmpty(entity.getCurrencyCode())) {
            emvTransData.currencyCode = leftPad(entity.getCurrencyCode(), 3, '0').getBytes();
            LogUtils.debug("emvTransData.currencyCode {}", ByteUtils.byteArray2HexString(emvTransData.currencyCode));
        }

        /*
         * 银联拓展
         */
        UnionPayTransDataEntity unionPayTransDataEntity = entity.getUnionPayTransDataEntity();
        if (unionPayTransDataEntity != null) {
            //Qpboc 强制联机
            emvTransData.isQpbocForceOnline = unionPayTransDataEntity.isForceOnline() ? (byte) 0x01 : (byte) 0x00;
            // 银联闪付CDCVM
            emvTransData.isSupportCDCVM = unionPayTransDataEntity.isSupportCDCVM() ? (byte) 0x01 : (byte) 0x00;
            // The kernel's free-PIN flag is set to 0 here. The free-PIN decision is made in this
            // class by judgeUnionPayContactlessQpsFreePwd instead.
            emvTransData.isSupportQpassFreePwd = 0;
            emvTransData.supportQpassTypes = (byte) 0xFF;
            emvTransData.isQpbocForGlobal = unionPayTransDataEntity.isQpbocForGlobal() ? (byte) 0x01 : (byte) 0x00;

            // These two fields drive judgeUnionPayContactlessQpsFreePwd. A blank limit keeps the
            // all-zero default restored in emvProcess.
            mIsSupportUnionPayConactlessQps = unionPayTransDataEntity.isSupportContactlessQps();
            if (!(TextUtils.isEmpty(unionPayTransDataEntity.getContactlessQpsLimit()))) {
                mUnionPayConactlessQpsLimit = leftPad(unionPayTransDataEntity.getContactlessQpsLimit(), 12, '0');
            }
        }

        /*
         * 万事达拓展
         */
        MasterCardTransDataEntity masterCardTransDataEntity = entity.getMasterCardTransDataEntity();
        if (masterCardTransDataEntity != null) {
            // 接触界面免密免签标志
            emvTransData.isSupportMasterContactQPS = masterCardTransDataEntity.isSupportContactQPS() ? (byte) 0x01 : (byte) 0x00;
            if (!(TextUtils.isEmpty(masterCardTransDataEntity.getContactNoCvmLimit()))) {
                emvTransData.masterContactNoCvmLimit = leftPad(masterCardTransDataEntity.getContactNoCvmLimit(), 12, '0').getBytes();
            }
        }

        /*
         * VISA拓展
         */
        VisaTransDataEntity visaTransDataEntity = entity.getVisaTransDataEntity();
        if (visaTransDataEntity != null) {
            // 接触界面免密免签标志
            emvTransData.isSupportVisaContactQPS = visaTransDataEntity.isSupportContactQPS() ? (byte) 0x01 : (byte) 0x00;
            if (!(TextUtils.isEmpty(visaTransDataEntity.getContactNoCvmLimit()))) {
                emvTransData.visaContactNoCvmLimit = leftPad(visaTransDataEntity.getContactNoCvmLimit(), 12, '0').getBytes();
            }
            //PAYWAVE_CASH_PASS_PROCESS_RESTRICT
            emvTransData.isPaywaveCashPassProcessRestrict = visaTransDataEntity.isPaywaveCashPassProcessRestrict() ? (byte) 0x01 : (byte) 0x00;
            //PAYWAVE_CASHBACK_PASS_PROCESS_RESTRICT,
            emvTransData.isPaywaveCashBackPassProcessRestrict = visaTransDataEntity.isPaywaveCashBackPassProcessRestrict() ? (byte) 0x01 : (byte) 0x00;
        }

        /*
         * AMEX拓展
         */
        AmexTransDataEntity amexTransDataEntity = entity.getAmexTransDataEntity();
        if (amexTransDataEntity != null) {
            // 看手机后重新挥卡
            emvTransData.isExpressPaySeePhoneTapCardAgain = amexTransDataEntity.isExpressPaySeePhoneTapCardAgain() ? (byte) 0x01 : (byte) 0x00;
        }

        // 是否支持外部接口软选择
        emvTransData.isContactlessSupportSelectApp = entity.isContactlessSupportSelectApp() ? (byte) 0x01 : (byte) 0x00;
        // 是否是中间卡
        emvTransData.isTransitFlag = entity.isContactlessTransitFlag() ? (byte) 0x01 : (byte) 0x00;

        return emvTransData;
    }

    @Override
    public int contactlessSetAidFirstSelect(byte aidLen, byte[] aid) {
        // Returns -2 when the declared or actual AID length is under five bytes; otherwise it
        // returns the kernel result.
        return (aidLen < 5 || aid == null || aid.length < 5) ? -2 : mEmvCore.selectAidFirst(aidLen, aid);
    }

    @Override
    public void setPureImplOptions(byte type) {
        mEmvCore.setPureImplOptions(type);
    }

    @Override
    public int setPureKernelCapab(byte[] kernelCapabValue) {
        int ret = 0;
        // Requires at least five bytes. The kernel result is returned without mapping.
        if (kernelCapabValue == null || kernelCapabValue.length < 5) {
            return -2;
        }

        ret = mEmvCore.setPureKernelCapab(kernelCapabValue);
        LogUtils.info("EmvService setPureKernelCapab {}", ret);
        return ret;
    }

    @Override
    public int setPureMTOL(byte[] TTLValue) {
        // Accepts up to 128 bytes, an empty array included, and returns the kernel result.
        if(TTLValue == null || TTLValue.length > 128){
            return -2;
        }
        return mEmvCore.setPureMTOL(TTLValue, TTLValue.length);
    }

    @Override
    public int setPureTransTypeValueForAAT(byte type) {
        mEmvCore.setPureTransTypeValueForAAT(type);
        return 0;
    }

    @Override
    public int setContactAAC() {
        // The kernel result goes through emvResultMapper with both flags false.
        int ret = mEmvCore.setContactAAC();
        LogUtils.info("EmvService setContactAAC {}", ret);
        return emvResultMapper(ret, false, false);
    }

    /**
     * Set by initReader. When the reader type is OUTER, powerOn, powerOff and the kernel's APDU
     * bridge go through this reader.
     */
    private ExternalReader mExternalReader;
    private ReaderTypeEnum mReaderTypeEnum;

    /**
     * Created only for OUTER readers. The LED and beep helpers use it and are reached only on that
     * path.
     */
    private ExtPinPad extPinPad;

    //外接非接读卡器 灯光
    enum CONTACTLESS_TRANSACTION_STATE {
        SEARCH_CARD, READ_APPLICATION, PROCESSING, FINISH, ERROR,
    }

    @Override
    public void initReader(ReaderTypeEnum readerTypeEnum, int extPinPadComNO) {
        mReaderTypeEnum = readerTypeEnum;
        mExternalReader = new ExternalReader();
        if (readerTypeEnum == ReaderTypeEnum.OUTER) {
            EmvCore.setEmvExternalDevice(new EmvCore.EmvSmartPosExternal() {
                @Override
                public int smartPosApdu(byte[] apdu, int len, byte[] outData, int[] outDataLen) {
                    // Only the first len bytes of the kernel buffer are sent.
                    return mExternalReader.exchangeApdu(Arrays.copyOf(apdu, len), outData, outDataLen, 10000);
                }

                @Override
                public int offlinePin(byte[] encipheredPIN, int enciphedPINLength) {
                    return 0;
                }
            });

            extPinPad = new ExtPinPadImpl(null);

            extPinPad.initExtPinPad(extPinPadComNO, null);

            LogUtils.info("EmvService initReader  readerTypeEnum{}, comNo{}", readerTypeEnum, extPinPadComNO);
        } else {
            mExternalReader = null;
            EmvCore.setEmvExternalDevice(null);
        }
    }

    @Override
    public void setMbContactlessCheckPpseResponse(boolean isSupport) {
        EmvCore.setMbcardCertSupport(isSupport);
    }

    @Override
    public PayWaveResultEntity getPayWaveResult() {
        byte[] resultbyte = mEmvCore.getPayWaveResult();

        byte[] tvr = new byte[5];
        byte[] tsi = new byte[2];

        if((resultbyte == null) || (resultbyte.length != 7)){
            return  null;
        }
        LogUtils.debug("getPayWaveResult result {}", ByteUtils.byteArray2HexString(resultbyte));

        PayWaveResultEntity paywaveResultEntity = new PayWaveResultEntity();
        System.arraycopy(resultbyte,0,tvr,0,5);
        System.arraycopy(resultbyte,5,tsi,0,2);
        paywaveResultEntity.tvr = tvr;
        paywaveResultEntity.tsi = tsi;

        LogUtils.debug("getPayWaveResult tvr {}", ByteUtils.byteArray2HexString(paywaveResultEntity.tvr));
        LogUtils.debug("getPayWaveResult tsi {}", ByteUtils.byteArray2HexString(paywaveResultEntity.tsi));

        return paywaveResultEntity;
    }

    @Override
    public boolean isPagoBancomatBTS() {
        return mEmvCore.isPagoBancomatBTS();
    }

    @Override
    public int setDigitBANCOMATKernelId(byte[] kernelId, byte[] ttq) {
        // The kernel id needs at least five bytes and the TTQ at least one; otherwise the method
        // returns -2.
        if((kernelId == null) || (kernelId.length<5) || (ttq == null) || (ttq.length<=0)){
            return -2;
        }

        return mEmvCore.setDigitBANCOMATKernelId(kernelId, kernelId.length, ttq, ttq.length);
    }

    @Override
    public byte[] getEmvContactlessKernelId() {
        return (mEmvCore.getEmvContactlessKernelId());
    }

    /**
     * Carries one kernel event and its arguments from mEmvCoreListener, emvProcess or the online
     * stage to emvListenerDeal. Only the fields that belong to its event are filled.
     */
    private class Bean {
        LocalEvent event;
        // 请求选择应用参数
        List<String> appNameList;
        List<CandidateAppInfoEntity> appInfoList;
        boolean isFirstSelect;

        // 请求确认卡号参数
        CardInfoEntity cardInfo;

        // 当event为PROMPT 时，该字段用于区分提示的类型
        int prompt;

        /**
         * 是否联机PIN
         */
        boolean isOnlinePin;

        /**
         * pin剩余次数
         */
        int leftTimes;

        //mCerName 证书名称
        String certName;
        //mCerInfo 证书信息
        String certInfo;

        //Mode 模式
        byte readCardAgainMode;

        // 当event 为PROCESS_FINISH 时使用该参数记录交易结果
        int retCode;

        // 当event 为PROCESS_FINISH 时使用该参数记录脚本执行结果
        EmvProcessResultEntity entity;
    }

    /**
     * One value per kernel callback in mEmvCoreListener, plus REQUEST_ONLINE and PROCESS_FINISH,
     * which are raised by emvProcess and onSetOnlineProcResponse.
     */
    enum LocalEvent {
        REQUEST_AMOUNT,
        SELECT_APP,
        CONFIRM_EC_SWITCH,
        CONFIRM_CARD_NO,
        REQUEST_INPUT_PIN,
        CONFIRM_CERT,
        REQUEST_ONLINE,
        READ_CARD_AGAIN,
        AFTER_FINAL_SELECTED_APP,
        PROCESS_FINISH,
        PROMPT,
        REMOVE_CARD,
    }


    /**
     * Kernel callbacks. Each first checks mIsCancel: when it is set, the kernel gets a refusal or
     * bare response directly (false, -1, null or an empty remove-card reply), so the kernel can
     * unwind. Otherwise the callback packs a Bean and passes it to emvListenerDeal with the
     * current listener.
     */
    private EmvCore.OnEmvCoreListener mEmvCoreListener = new EmvCore.OnEmvCoreListener() {
        @Override
        public void onRequestAmount() {
            LogUtils.info("call onRequestAmount");
            if (mIsCancel) {
                // 交易已取消
                mEmvCore.onSetRequestAmountResponse(null);
            } else {
                Bean bean = new Bean();
                bean.event = LocalEvent.REQUEST_AMOUNT;
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }

        @Override
        public void onSelApp(AppInfo appInfo) {
            LogUtils.info("call onSelApp");
            if (mIsCancel) {
                // 交易已取消
                mEmvCore.onSetSelAppResponse(-1);
            } else {
                // Candidate data is copied field by field into CandidateAppInfoEntity objects, in
                // the order the kernel lists them.
                List<CandidateAppInfoEntity> appInfoList = new ArrayList<CandidateAppInfoEntity>();
                for (CandidateAppInfo tmp : appInfo.getAppInfoList()) {
                    CandidateAppInfoEntity temp = new CandidateAppInfoEntity();
                    temp.aid = tmp.getAid();
                    temp.icti = tmp.getIcti();
                    temp.langPrefer = tmp.getLangPrefer();
                    temp.priority = tmp.getPriority();
                    temp.preferName = tmp.getPreferName();
                    temp.appLabel = tmp.getAppLabel();
                    temp.rfu = tmp.getRfu();
                    LogUtils.debug("candidateAppInfoEntity rfu{}", ByteUtils.byteArray2HexString(temp.rfu));
                    appInfoList.add(temp);
                }
                Bean bean = new Bean();
                bean.event = LocalEvent.SELECT_APP;
                bean.appNameList = appInfo.getAppNameList();
                bean.appInfoList = appInfoList;
                bean.isFirstSelect = appInfo.isFirstSelect();
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }

        @Override
        public void onConfirmEcSwitch() {
            LogUtils.info("call onConfirmEcSwitch");
            if (mIsCancel) {
                // 交易已取消
                mEmvCore.onSetConfirmEcSwitchResponse(false);
            } else {
                Bean bean = new Bean();
                bean.event = LocalEvent.CONFIRM_EC_SWITCH;
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }

        @Override
        public void onConfirmCardNo(ConfirmCardNoInfo cardNo) {
            LogUtils.info("call onConfirmCardNo");
            if (mIsCancel) {
                // 交易已取消
                mEmvCore.onSetConfirmCardNoResponse(false);
                return;
            }

            // CardInfoEntity fields are set by name through reflection. Renaming any of these
            // fields makes getDeclaredField throw; the stack trace is then printed and no
            // CONFIRM_CARD_NO event is raised.
            try {
                CardInfoEntity entity = new CardInfoEntity();

                Field field;
                field = CardInfoEntity.class.getDeclaredField("cardNo");
                field.setAccessible(true);
                field.set(entity, cardNo.getCardNo());
                field.setAccessible(false);

                // Service code and expiry below are derived from this track text, which in P2PE
                // mode is the P2PEUtils result.
                String tk2 = getTk2();

                field = CardInfoEntity.class.getDeclaredField("tk2");
                field.setAccessible(true);
                field.set(entity, tk2);
                field.setAccessible(false);

                field = CardInfoEntity.class.getDeclaredField("csn");
                field.setAccessible(true);
                field.set(entity, getCardSn());
                field.setAccessible(false);

                field = CardInfoEntity.class.getDeclaredField("serviceCode");
                field.setAccessible(true);
                field.set(entity, TrackUtils.getServiceCode(tk2));
                field.setAccessible(false);

                field = CardInfoEntity.class.getDeclaredField("expiredDate");
                field.setAccessible(true);
                field.set(entity, TrackUtils.getExpiredDate(tk2));
                field.setAccessible(false);


                field = CardInfoEntity.class.getDeclaredField("isICC");
                field.setAccessible(true);
                field.set(entity, true);
                field.setAccessible(false);

                Bean bean = new Bean();
                bean.event = LocalEvent.CONFIRM_CARD_NO;
                bean.cardInfo = entity;
                emvListenerDeal(bean, mEmvProcessListener);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCardHolderInputPin(InputPwdInfo inputPwdInfo) {
            LogUtils.info("call onCardHolderInputPin");
            if (mIsCancel) {
                // 交易已取消
                mEmvCore.onSetPinInputResponse(false, false);
            } else {
                // When the QPS free-PIN condition holds, the kernel is answered (true, true) at
                // once and the caller is never asked for a PIN.
                if (judgeUnionPayContactlessQpsFreePwd()) {
                    //银联闪付Qps 免密
                    mEmvCore.onSetPinInputResponse(true, true);
                    return;
                }
                Bean bean = new Bean();
                bean.event = LocalEvent.REQUEST_INPUT_PIN;
                // An encryption way of 0 marks an online PIN and any other value an offline one.
                // leftTimes is the kernel's remaining try count.
                bean.isOnlinePin = (inputPwdInfo.getIccEncryptWay() == 0x00) ? true : false;
                bean.leftTimes = inputPwdInfo.getPinTryCount();
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }

        @Override
        public void onCertVerify(CerInfo cerInfo) {
            LogUtils.info("call onCertVerify");
            if (mIsCancel) {
                mEmvCore.onSetCertVerifyResponse(false);
            } else {
                Bean bean = new Bean();
                bean.event = LocalEvent.CONFIRM_CERT;
                bean.certName = cerInfo.getCerName();
                bean.certInfo = cerInfo.getCerNo();
                emvListenerDeal(bean, mEmvProcessListener);
            }

        }

        @Override
        public void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo) {
            LogUtils.info("call onReadCardAgain");
            if (mIsCancel) {
                mEmvCore.onSetReadCardAgainResponse(false);
            } else {
                Bean bean = new Bean();
                bean.event = LocalEvent.READ_CARD_AGAIN;
                bean.readCardAgainMode = readCardAgainInfo.getMode();
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }

        @Override
        public void onAfterFinalSelectedApp() {
            LogUtils.info("call onAfterFinalSelectedApp");
            if (mIsCancel) {
                // 交易已取消
                mEmvCore.onSetAfterFinalSelectedAppResponse(false);
            } else {
                Bean bean = new Bean();
                bean.event = LocalEvent.AFTER_FINAL_SELECTED_APP;
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }

        @Override
        public void onPrompt(int prompt) {
            LogUtils.info("call onPrompt");
            if (mIsCancel) {
                mEmvCore.onSetPromptResponse(false);
            } else {
                Bean bean = new Bean();
                bean.event = LocalEvent.PROMPT;
                bean.prompt = prompt;
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }

        @Override
        public void onRemoveCard() {
            LogUtils.info("call onRemoveCard");
            if (mIsCancel) {
                mEmvCore.onSetRemoveCardResponse();
            } else {
                Bean bean = new Bean();
                bean.event = LocalEvent.REMOVE_CARD;
                emvListenerDeal(bean, mEmvProcessListener);
            }
        }
    };


    /**
     * Decides whether the contactless PIN or signature may be skipped. It applies only to
     * contactless entry and only when tag 4F contains A000000333. A first byte of 0x40 in tag
     * 9F27, logged as offline approval, returns true at once. Otherwise only the two listed AIDs
     * can qualify, through the amount check below.
     */
    private boolean judgeUnionPayContactlessQpsFreePwd() {
        if (!mIsRf) {
            return false;
        }
        byte[] tlv_4F = mEmvCore.getIccReadTLV(new byte[]{(byte) 0x4F}, false);
        if (null == tlv_4F) {
            return false;
        }

        LogUtils.debug("4f {}", ByteUtils.byteArray2HexString(tlv_4F));
        LogUtils.debug("mTransAmount {}", mTransAmount);
        LogUtils.debug("mUnionPayConactlessQpsLimit {}", mUnionPayConactlessQpsLimit);
        LogUtils.debug("mIsSupportUnionPayConactlessQps {}", mIsSupportUnionPayConactlessQps);

        if (!ByteUtils.byteArray2HexString(tlv_4F).toUpperCase().contains("A000000333")) {
            return false;
        }
        byte[] tlv_cvr = mEmvCore.getIccReadTLV(new byte[]{(byte) 0x9F, (byte) 0x27}, false);
        if ((null != tlv_cvr) && (tlv_cvr[0] == (byte) 0x40)) {
            LogUtils.debug("offline approve, do not need cvm ");
            return true;
        }
        if (ByteUtils.byteArray2HexString(tlv_4F).toUpperCase().contains("A000000333010102") || ByteUtils.byteArray2HexString(tlv_4F).toUpperCase().contains("A000000333010103")) {
            // The amount and the limit are compared as strings, so both must be zero-padded to 12
            // characters. For example, "000000001500" is at most "000000003000" and counts as
            // under the limit. innerEmvTransDataMapper pads mTransAmount, and that padding keeps
            // this comparison numeric. mTransAmount is only set when an amount was given: without
            // one the PIN is not skipped.
            if (mIsSupportUnionPayConactlessQps && mTransAmount != null && (mTransAmount.compareToIgnoreCase(mUnionPayConactlessQpsLimit) <= 0)) {
                LogUtils.debug("UPI Qps free pwd");
                return true;
            }
        }
        return false;
    }

    @Override
    public CardInfoEntity getEmvCardDataInfo() {
        CardInfoEntity cardInfoEntity = new CardInfoEntity();

        if (mIsRf) {
            cardInfoEntity.setCardExistslot(CardSlotTypeEnum.RF);
        } else {
            cardInfoEntity.setCardExistslot(CardSlotTypeEnum.ICC1);
        }

        cardInfoEntity.setCsn(getCardSn());

        String tk2 = getTk2Ex();
        cardInfoEntity.setTk2(tk2);

        if (!isP2PE) {
            cardInfoEntity.setServiceCode(TrackUtils.getServiceCode(tk2));
            cardInfoEntity.setExpiredDate(TrackUtils.getExpiredDate(tk2));
        }

        cardInfoEntity.setICC(true);

        cardInfoEntity.setCardNo(TrackUtils.getCardNo(tk2));

        return cardInfoEntity;
    }

    @Override
    public void setJcbContactlessTIP(byte[] tip) {
        mEmvCore.setJcbTIP(tip);
    }

    @Override
    public byte[] getJcbContactlessTIP() {
        return mEmvCore.getJcbTIP();
    }

    @Override
    public void setRupayTransType(RupayTransType transType) {
        mEmvCore.setRupayTransType(transType.getTranType());
    }

    @Override
    public int contactlessAppendAidIntoKernel(EmvCardBrandEnum cardBrandEnum, byte aidLen, byte[] aid) {
        // Returns -2 for an AID under five bytes or a null brand. The brand is passed to the
        // kernel as its enum ordinal.
        if (aidLen < 5 || aid == null || aid.length < 5 || cardBrandEnum == null) {
            return -2;
        }

        return mEmvCore.contactlessAppendAidIntoKernel(cardBrandEnum.ordinal(), aidLen, aid);
    }

    @Override
    public BancomatSwitchInterfaceEnum getBancomatSwitchInterface() {
        BancomatSwitchInterfaceEnum bancomatSwitchInterfaceEnum = BancomatSwitchInterfaceEnum.ENUM_UNKNOW;

        int type = mEmvCore.getBancomatSwitchInterface();
        LogUtils.debug("getBancomatSwitchInterface type{}", type);
        // Kernel value 1 maps to ENUM_GPO, 2 to ENUM_TERMINAL, and anything else to ENUM_UNKNOW.
        switch (type) {
            case 2:
                bancomatSwitchInterfaceEnum = BancomatSwitchInterfaceEnum.ENUM_TERMINAL;
                break;
            case 1:
                bancomatSwitchInterfaceEnum = BancomatSwitchInterfaceEnum.ENUM_GPO;
                break;
            default:
                bancomatSwitchInterfaceEnum = BancomatSwitchInterfaceEnum.ENUM_UNKNOW;
                break;
        }
        LogUtils.debug("getBancomatSwitchInterface bancomatSwitchInterfaceEnum{}", bancomatSwitchInterfaceEnum);

        return bancomatSwitchInterfaceEnum;
    }

    @Override
    public int setOfflineEncipherPinPkData(final byte[] pinKey, final int pinKeyLen) {
        // A null key or a length of zero or less gives -2. Otherwise pinKeyLen is passed as given
        // and the kernel result is returned.
        if((null == pinKey) || (pinKeyLen <= 0)){
            return -2;
        }
        return (mEmvCore.setOfflineEncipherPinPkData(pinKey, pinKeyLen));

    }

    @Override
    public int setContactlessSupportSPI(boolean isSupport) {
        // Calls the same kernel switch as setMbContactlessCheckPpseResponse and always returns 0.
        EmvCore.setMbcardCertSupport(isSupport);
        return 0;
    }

    @Override
    public int setRupayServiceConfiguration(RupayServiceConfigurationEntity entity) {
        if (entity == null) {
            return -2;
        }
        int ret = 0;

        InnerRupayServiceCommParam commParam = new InnerRupayServiceCommParam();
        InnerRupayPRMACQKEY_L prmacqkey_l = null;
        InnerRupayPRMACQKEY_NL[] prmacqkey_nls = null;
        int nl_size = 0;

        System.arraycopy(entity.getServiceId(), 0, commParam.serviceId, 0, Math.min(entity.getServiceId().length, commParam.serviceId.length));
        System.arraycopy(entity.getServiceQualifier(), 0, commParam.serviceQualifier, 0, Math.min(entity.getServiceQualifier().length, commParam.serviceQualifier.length));
        System.arraycopy(entity.getServiceData(), 0, commParam.serviceData, 0, Math.min(entity.getServiceData().length, commParam.serviceData.length));
        commParam.serviceDataLen = (byte) Math.min(entity.getServiceData().length, commParam.serviceData.length);
        System.arraycopy(entity.getPRMissKey(), 0, commParam.PRMissKey, 0, Math.min(entity.getPRMissKey().length, commParam.PRMissKey.length));

        if (entity.getPrmAcqKeyLegacyEntity() != null) {
            prmacqkey_l = new InnerRupayPRMACQKEY_L();
            prmacqkey_l.PRMacqKey = entity.getPrmAcqKeyLegacyEntity().getPRMacqKey().clone();
            prmacqkey_l.PRMacqKCVPermanent = entity.getPrmAcqKeyLegacyEntity().getPRMacqKCVPermanent().clone();
            prmacqkey_l.PRMacqKCVTemporary = entity.getPrmAcqKeyLegacyEntity().getPRMacqKCVTemporary().clone();

            System.arraycopy(entity.getPrmAcqKeyLegacyEntity().getPRMacqKey(), 0, prmacqkey_l.PRMacqKey, 0, Math.min(entity.getPrmAcqKeyLegacyEntity().getPRMacqKey().length, prmacqkey_l.PRMacqKey.length));
            System.arraycopy(entity.getPrmAcqKeyLegacyEntity().getPRMacqKCVPermanent(), 0, prmacqkey_l.PRMacqKCVPermanent, 0,
                    Math.min(entity.getPrmAcqKeyLegacyEntity().getPRMacqKCVPermanent().length, prmacqkey_l.PRMacqKCVPermanent.length));
            System.arraycopy(entity.getPrmAcqKeyLegacyEntity().getPRMacqKCVTemporary(), 0, prmacqkey_l.PRMacqKCVTemporary, 0,
                    Math.min(entity.getPrmAcqKeyLegacyEntity().getPRMacqKCVTemporary().length, prmacqkey_l.PRMacqKCVTemporary.length));
        }

        if (entity.getPrmAcqKeyNonLegacyEntities() != null) {
            if (entity.getPrmAcqKeyNonLegacyEntities().size() > 0) {
                nl_size = entity.getPrmAcqKeyNonLegacyEntities().size();
                LogUtils.debug("nl_size: {}", nl_size);
            }
        }

        if (nl_size > 0) {
            if (nl_size > 10) {
                nl_size = 10;
            }
            prmacqkey_nls = new InnerRupayPRMACQKEY_NL[nl_size];
            for (int i = 0; i < nl_size; i ++) {
                // Elements are cast to RupayPRMAcqKeyNonLegacyEntity, so any other element type
                // throws ClassCastException.
                RupayPRMAcqKeyNonLegacyEntity nonLegacyEntity = (RupayPRMAcqKeyNonLegacyEntity) entity.getPrmAcqKeyNonLegacyEntities().get(i);
                prmacqkey_nls[i] = new InnerRupayPRMACQKEY_NL();

                prmacqkey_nls[i].keyIndex = nonLegacyEntity.getKeyIndex();
                System.arraycopy(nonLegacyEntity.getPRMacqKey(), 0, prmacqkey_nls[i].PRMacqKey, 0, Math.min(nonLegacyEntity.getPRMacqKey().length, prmacqkey_nls[i].PRMacqKey.length));
                System.arraycopy(nonLegacyEntity.getPRMacqKCV(), 0, prmacqkey_nls[i].PRMacqKCV, 0, Math.min(nonLegacyEntity.getPRMacqKCV().length, prmacqkey_nls[i].PRMacqKCV.length));

                LogUtils.debug("prmacqkey_nls keyIndex: {}", prmacqkey_nls[i].keyIndex);
                LogUtils.debug("prmacqkey_nls PRMacqKey length: {}", prmacqkey_nls[i].PRMacqKey.length);
                LogUtils.debug("prmacqkey_nls PRMacqKCV: {}", ByteUtils.byteArray2HexString(prmacqkey_nls[i].PRMacqKCV));
            }
        }
        LogUtils.debug("commParam serviceId: {}", ByteUtils.byteArray2HexString(commParam.serviceId));
        LogUtils.debug("commParam serviceQualifier: {}", ByteUtils.byteArray2HexString(commParam.serviceQualifier));
        LogUtils.debug("commParam serviceDataLen: {}", commParam.serviceDataLen);
        LogUtils.debug("commParam serviceData: {}", ByteUtils.byteArray2HexString(commParam.serviceData));
        LogUtils.debug("commParam PRMissKey length: {}", commParam.PRMissKey.length);

        if (prmacqkey_l != null) {
            LogUtils.debug("prmacqkey_l PRMacqKey length: {}", prmacqkey_l.PRMacqKey.length);
            LogUtils.debug("prmacqkey_l PRMacqKCVPermanent: {}", ByteUtils.byteArray2HexString(prmacqkey_l.PRMacqKCVPermanent));
            LogUtils.debug("prmacqkey_l PRMacqKCVTemporary: {}", ByteUtils.byteArray2HexString(prmacqkey_l.PRMacqKCVTemporary));
        }

        int setRet = mEmvCore.setRupayServiceParam(commParam, prmacqkey_l, prmacqkey_nls);
        if (setRet != 1) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public void setRupayParameter(RupayParameterEntity rupayParameterEntity) {
        if (rupayParameterEntity != null) {
            mEmvCore.setRupayParameter(rupayParameterEntity.getCardUnlockFlag(), rupayParameterEntity.getForCertification());
        }
    }

    @Override
    public void setRupayForceOnline(boolean forceOnline) {
        EmvCore.setRupayForceOnline(forceOnline);
    }

    @Override
    public void contactlessAppendAidIntoKernelFirst(boolean isFirst) {
        mEmvCore.setUserAppendContactlessAidFirst(isFirst);
    }

    //region private methods
    private EmvCvmResultEnum getSdkEmvCvmResultEnum() {
        EmvCvmResultEnum emvCvmResultEnum;

        switch (mEmvCore.getEmvContactlessCvmResult()) {
            case 1:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_NOCVM;
                break;
            case 2:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_SIGNATURE;
                break;
            case 3:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_ONLINEPIN;
                break;
            case 4:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_CONFVERIFIED;
                break;
            case 5:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_CDCVM;
                break;
            case 6:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_OFFLINEPIN_PLAINTEXT;
                break;
            case 7:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_OFFLINEPIN_ENCIPHER;
                break;
            case 8:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_OFFLINEPIN_PLAINTEXT_SIGNATURE;
                break;
            case 9:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_OFFLINEPIN_ENCIPHER_SIGNATURE;
                break;
            case 10:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_SKIP_CVM;
                break;
            case 0:
            default:
                emvCvmResultEnum = EmvCvmResultEnum.EMV_CVMR_NA;
                break;
        }

        LogUtils.debug("getEmvContactlessCvmResultEnum {}", emvCvmResultEnum);

        return emvCvmResultEnum;
    }

    /**
     * Sets the external PIN pad LEDs for a state and returns at once for the INNER reader. Each
     * state lights one more lamp (red, then green, blue, yellow), ERROR turns all four off, and
     * FINISH also starts a timer that switches them off.
     */
    private void onUpdateExternalReaderLed(CONTACTLESS_TRANSACTION_STATE state) {
        boolean isRedOn = true;
        boolean isGreenOn = false;
        boolean isBlueOn = false;
        boolean isYellowOn = false;
        LogUtils.debug("onUpdateLed state{}", state);
        if (mReaderTypeEnum == ReaderTypeEnum.INNER) {
            return;
        }

        switch (state) {
            case SEARCH_CARD:
                isRedOn = true;
                isGreenOn = false;
                isBlueOn = false;
                isYellowOn = false;
                break;
            case READ_APPLICATION:
                isRedOn = true;
                isGreenOn = true;
                isBlueOn = false;
                isYellowOn = false;
                break;
            case PROCESSING:
                isRedOn = true;
                isGreenOn = true;
                isBlueOn = true;
                isYellowOn = false;

                break;
            case FINISH:
                isRedOn = true;
                isGreenOn = true;
                isBlueOn = true;
                isYellowOn = true;

                break;
            case ERROR:
            default:
                isRedOn = false;
                isGreenOn = false;
                isBlueOn = false;
                isYellowOn = false;
                break;
        }
        extPinPad.setLedLight(isRedOn, isGreenOn, isBlueOn, isYellowOn);
        if (state == CONTACTLESS_TRANSACTION_STATE.FINISH) {
            turnOffLedAfterTransactionSuccess();

        }

    }

    /**
     * A new thread sleeps 750 ms so neither the caller nor the handler thread is blocked. The
     * lights go off even if the sleep is interrupted.
     */
    private void turnOffLedAfterTransactionSuccess() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(750);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                extPinPad.setLedLight(false, false, false, false);
            }
        }.start();

    }

    /**
     * Beeps only for the OUTER reader. true asks the PIN pad for the success beep and false for
     * the failure beep.
     */
    private void externalReaderBeep(boolean isSuccess) {
        if (mReaderTypeEnum == ReaderTypeEnum.OUTER) {
            extPinPad.beep(isSuccess);
        }
    }
    //endregion
}

/*
 * Adapts the v1 EmvHandler interface onto EmvHandler2Impl. emvProcess turns a v1
 * EmvTransDataEntity into an EmvTransConfigurationEntity and wraps the v1 listener in an
 * OnEmvProcessListener2 that renames callbacks. The matching onSet...Response methods route the
 * caller's answers back to the v2 names. Balance and card-log reads call EmvCore directly and
 * report on the calling thread.
 */
package com.dorvovan.oaf.apiv3.emv;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libpboc.EmvCore;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.ReaderTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * (v1) EMV 处理：与 EmvHandler2 相同的方法由 EmvHandler2Impl 完成，v1 独有的方法落到同一个内核上
 */
class EmvHandlerImpl extends EmvHandler2Impl implements EmvHandler {
    /** 最近一次非接交易的结果码 */
    private int mQpbocRetCode;

    EmvHandlerImpl(Context context, String appId) {
        super(context, appId);
    }

    @Override
    public int emvProcess(EmvTransDataEntity transData, final OnEmvProcessListener listener) {
        if (transData == null || listener == null) {
            return -2;
        }
        // Any channel other than CONTACTLESS, null included, is treated as contact.
        final boolean contactless = transData.getEmvChannelTypeEnum() == EmvChannelTypeEnum.CONTACTLESS;
        EmvTransConfigurationEntity config = new EmvTransConfigurationEntity();
        config.setEmvEntryModeEnum(contactless ? EmvEntryModeEnum.EMV_ENTRY_MODE_CONTACTLESS : EmvEntryModeEnum.EMV_ENTRY_MODE_CONTACT);
        // The v1 path always runs the standard flow and copies only amount and transaction type.
        // Every other configuration field keeps its default.
        config.setEmvProcessFlowEnum(EmvProcessFlowEnum.EMV_PROCESS_FLOW_STANDARD);
        config.setTransAmount(transData.getTransAmount());
        config.setEmvTransType(transData.getEmvTransType());
        return emvProcess(config, new OnEmvProcessListener2() {
            @Override
            public void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect) {
                listener.onSelApp(appNameList, appInfoList, isFirstSelect);
            }

            @Override
            public void onTransInitBeforeGPO() {
                // The v2 before-GPO step is reported as onAfterFinalSelectedApp. Its answer
                // returns through onSetAfterFinalSelectedAppResponse, which forwards to
                // onSetTransInitBeforeGPOResponse.
                listener.onAfterFinalSelectedApp();
            }

            @Override
            public void onConfirmCardNo(CardInfoEntity cardInfo) {
                listener.onConfirmCardNo(cardInfo);
            }

            @Override
            public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) {
                listener.onCardHolderInputPin(isOnlinePin, leftTimes);
            }

            @Override
            public void onContactlessTapCardAgain() {
                // The tap-again request likewise becomes onReadCardAgain, which is answered
                // through onSetReadCardAgainResponse.
                listener.onReadCardAgain();
            }

            @Override
            public void onOnlineProc() {
                listener.onOnlineProc();
            }

            @Override
            public void onPrompt(PromptEnum prompt) {
                listener.onPrompt(prompt);
            }

            @Override
            public void onRemoveCard() {
                listener.onRemoveCard();
            }

            @Override
            public void onFinish(int retCode, EmvProcessResultEntity entity) {
                // A contact result is stored as 0 so that an earlier contactless failure does not
                // linger. The code is stored before the listener runs, so getQPBOCErrCode already
                // sees it inside onFinish.
                mQpbocRetCode = contactless ? retCode : 0;
                listener.onFinish(retCode, entity);
            }
        });
    }

    @Override
    public QpbocErrCodeEnum getQPBOCErrCode() {
        // A contactless finish with -8002 gives DECLINED, any other non-zero code gives
        // TERMINATED, and 0 gives NO_ERROR. Codes from calling the parent's emvProcess directly
        // are never recorded.
        if (mQpbocRetCode == 0) {
            return QpbocErrCodeEnum.NO_ERROR;
        }
        return mQpbocRetCode == -8002 ? QpbocErrCodeEnum.DECLINED : QpbocErrCodeEnum.TERMINATED;
    }

    @Override
    public void emvProcessForceCancel() {
        emvProcessAbort();
    }

    @Override
    public void initReader(ReaderTypeEnum readerType) {
        initReader(readerType, 0);
    }

    @Override
    public int emvGetEcBalance(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener listener) {
        if (emvChannelTypeEnum == null || listener == null) {
            return -2;
        }
        // Runs on the calling thread: the kernel result is mapped, onFinish is called with a null
        // entity, and the same code is returned.
        int ret = emvResultMapper(EmvCore.getInstance().readEcBalance(emvChannelTypeEnum == EmvChannelTypeEnum.CONTACTLESS), false, false);
        LogUtils.info("emvGetEcBalance {}", ret);
        listener.onFinish(ret, null);
        return ret;
    }

    @Override
    public int getEmvCardLog(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener listener) {
        return readCardLog(emvChannelTypeEnum, false, listener);
    }

    @Override
    public int getEmvCardLoadLog(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener listener) {
        return readCardLog(emvChannelTypeEnum, true, listener);
    }

    /**
     * Shared by the transaction-log and load-log reads, where loadLog picks which log EmvCore
     * reads.
     */
    private int readCardLog(EmvChannelTypeEnum emvChannelTypeEnum, boolean loadLog, OnEmvProcessListener listener) {
        if (emvChannelTypeEnum == null || listener == null) {
            return -2;
        }
        List<byte[]> records = new ArrayList<>();
        // EmvCore fills records. On success each record is hex-encoded and delivered through
        // onCardLog before onFinish. On failure only onFinish is called.
        int ret = emvResultMapper(EmvCore.getInstance().readCardLog(emvChannelTypeEnum == EmvChannelTypeEnum.CONTACTLESS, loadLog, records), false, false);
        if (ret == 0) {
            List<String> logList = new ArrayList<>();
            for (byte[] record : records) {
                logList.add(ByteUtils.byteArray2HexString(record));
            }
            listener.onCardLog(logList);
        }
        listener.onFinish(ret, null);
        return ret;
    }

    @Override
    public int setDynamicReaderLimitList(List<DynamicReaderLimitEntity> dynamicReaderLimits) {
        // v1 dynamic reader limits are applied only through the parent's Paywave-specific setter.
        return setDynamicReaderLimitListForPaywave(dynamicReaderLimits);
    }

    @Override
    public void onSetCertVerifyResponse(boolean isPass) {
        // This response and the EC-switch and amount responses go directly to EmvCore, not through
        // the parent.
        EmvCore.getInstance().onSetCertVerifyResponse(isPass);
    }

    @Override
    public void onSetAfterFinalSelectedAppResponse(boolean isPass) {
        onSetTransInitBeforeGPOResponse(isPass);
    }

    @Override
    public void onSetReadCardAgainResponse(boolean isPass) {
        onSetContactlessTapCardResponse(isPass);
    }

    @Override
    public void onSetConfirmEcSwitchResponse(boolean isConfirm) {
        EmvCore.getInstance().onSetConfirmEcSwitchResponse(isConfirm);
    }

    @Override
    public void onSetRequestAmountResponse(String transAmount) {
        EmvCore.getInstance().onSetRequestAmountResponse(transAmount);
    }

    /**
     * The new-prefixed methods down to newGetCapkList only call the parent method of the same name
     * without the prefix.
     */
    @Override
    public <T> int newSetAidParaList(List<T> dataList) {
        return setAidParaList(dataList);
    }

    @Override
    public void newDelAllAid() {
        delAllAid();
    }

    @Override
    public boolean newDelOneAid(byte[] aid) {
        return delOneAid(aid);
    }

    @Override
    public List<AidEntity> newGetAidList() {
        return getAidList();
    }

    @Override
    public int newGetAidListNum() {
        return getAidListNum();
    }

    @Override
    public int newGetCapkListNum() {
        return getCapkListNum();
    }

    @Override
    public <T> int newSetCAPKList(List<T> capkList) {
        return setCAPKList(capkList);
    }

    @Override
    public void newDelAllCapk() {
        delAllCapk();
    }

    @Override
    public boolean newDelOneCapk(byte[] pbRid, int index) {
        return delOneCapk(pbRid, index);
    }

    @Override
    public List<CapkEntity> newGetCapkList() {
        return getCapkList();
    }

    @Override
    public int contactlessAppendPureAidIntoKernel(byte transType, byte[] aid) {
        setPureTransTypeValueForAAT(transType);
        // The PURE transaction type is set before the AID is appended. The AID length is sent as a
        // byte, and a null aid sends length 0 with the null array.
        return contactlessAppendAidIntoKernel(EmvCardBrandEnum.EMV_CARD_BRAND_PURE, (byte) (aid == null ? 0 : aid.length), aid);
    }

    @Override
    public int selectAidFirst(boolean isFirst, byte index, byte[] aid) {
        // Sets the kernel-first flag, then selects the AID by index. Only the second call's result
        // is returned.
        contactlessAppendAidIntoKernelFirst(isFirst);
        return contactlessSetAidFirstSelect(index, aid);
    }
}

package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;

import java.util.List;

/**
 * (v1) EMV 流程回调
 */
public interface OnEmvProcessListener {
    /**
     * 选择应用，用 onSetSelAppResponse 应答
     */
    void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect);

    /**
     * 最终选择应用之后，用 onSetAfterFinalSelectedAppResponse 应答
     */
    void onAfterFinalSelectedApp();

    /**
     * 确认卡号，用 onSetConfirmCardNoResponse 应答
     */
    void onConfirmCardNo(CardInfoEntity cardInfo);

    /**
     * 输入PIN，用 onSetPinInputResponse 应答
     */
    void onCardHolderInputPin(boolean isOnlinePin, int leftTimes);

    /**
     * 二次读卡，用 onSetReadCardAgainResponse 应答
     */
    void onReadCardAgain();

    /**
     * 联机处理，用 onSetOnlineProcResponse 应答
     */
    void onOnlineProc();

    /**
     * 提示，用 onSetPromptResponse 应答
     */
    void onPrompt(PromptEnum prompt);

    /**
     * 拔卡提示，用 onSetRemoveCardResponse 应答
     */
    void onRemoveCard();

    /**
     * 卡片交易日志或圈存日志，每条记录为十六进制字符串
     */
    void onCardLog(List<String> logList);

    /**
     * 流程结束
     *
     * @param retCode 0 成功，负数为错误码
     */
    void onFinish(int retCode, EmvProcessResultEntity entity);
}

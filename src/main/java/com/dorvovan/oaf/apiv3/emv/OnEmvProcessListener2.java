package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;

import java.util.List;

/**
 * EMV 流程回调；每个回调由 EmvHandler2 对应的 onSetXxxResponse 应答
 */
public interface OnEmvProcessListener2 {
    void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect);

    /**
     * Stands where OnEmvProcessListener has onAfterFinalSelectedApp.
     */
    void onTransInitBeforeGPO();

    void onConfirmCardNo(CardInfoEntity cardInfo);

    void onCardHolderInputPin(boolean isOnlinePin, int leftTimes);

    /**
     * Takes the place of onReadCardAgain. Unlike OnEmvProcessListener, this interface has no
     * onCardLog.
     */
    void onContactlessTapCardAgain();

    void onOnlineProc();

    void onPrompt(PromptEnum prompt);

    void onRemoveCard();

    void onFinish(int retCode, EmvProcessResultEntity entity);
}

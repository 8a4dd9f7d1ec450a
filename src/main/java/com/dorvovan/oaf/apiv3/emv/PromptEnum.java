package com.dorvovan.oaf.apiv3.emv;

/**
 * 交易过程提示
 */
public enum PromptEnum {
    /**
     * Prompts cover a rejected application selection and offline PIN results only.
     */
    APP_SELECTION_IS_NOT_ACCEPTED,
    OFFLINE_PIN_INCORRECT,
    OFFLINE_PIN_CORRECT,
    OFFLINE_PIN_INCORRECT_TRY_AGAIN,
}

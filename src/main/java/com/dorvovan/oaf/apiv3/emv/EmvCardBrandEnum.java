package com.dorvovan.oaf.apiv3.emv;

/**
 * <p>
 * 内核品牌 <p>
 */
public enum EmvCardBrandEnum {
    /**
     * <p>
     * VISA内核  <p>
     */
    EMV_CARD_BRAND_VISA,
    /**
     * <p>
     * MASTER内核 <p>
     */
    EMV_CARD_BRAND_MASTER,
    /**
     * <p>
     * Amex内核 <p>
     */
    EMV_CARD_BRAND_AMEX,
    /**
     * <p>
     * RUPAY内核 <p>
     */
    EMV_CARD_BRAND_RUPAY,
    /**
     * <p>
     * 银联内核 <p>
     */
    EMV_CARD_BRAND_UNIONPAY,
    /**
     * <p>
     * DPAS内核 <p>
     */
    EMV_CARD_BRAND_DPAS,
    /**
     * <p>
     * JCB内核 <p>
     */
    EMV_CARD_BRAND_JCB,
    /**
     * <p>
     * PURE内核 <p>
     */
    EMV_CARD_BRAND_PURE,
    /**
     * <p>
     * MB内核 <p>
     */
    EMV_CARD_BRAND_MB,
    /**
     * <p>
     * MIR内核 <p>
     */
    EMV_CARD_BRAND_MIR,
    /**
     * <p>
     * NSICCS内核 <p>
     */
    EMV_CARD_BRAND_NSICCS,

    /**
     * <p>
     * Bancomat内核 <p>
     */
    EMV_CARD_BRAND_BANCOMAT,
    /**
     * <p>
     * cpace内核 <p>
     */
    EMV_CARD_BRAND_CPACE,


}

/*
 * Single-flag holder reached through EmvTransConfigurationEntity.getAmexTransDataEntity. The flag
 * defaults to false, and the configuration's entry stays null unless set.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * AMEX 交易参数
 */
public class AmexTransDataEntity {
    private boolean expressPaySeePhoneTapCardAgain;

    public boolean isExpressPaySeePhoneTapCardAgain() {
        return expressPaySeePhoneTapCardAgain;
    }

    public void setExpressPaySeePhoneTapCardAgain(boolean expressPaySeePhoneTapCardAgain) {
        this.expressPaySeePhoneTapCardAgain = expressPaySeePhoneTapCardAgain;
    }
}

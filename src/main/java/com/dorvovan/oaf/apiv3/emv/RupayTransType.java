package com.dorvovan.oaf.apiv3.emv;

/**
 * RuPay 交易类型
 */
public class RupayTransType {
    private final byte tranType;

    public RupayTransType(byte tranType) {
        this.tranType = tranType;
    }

    public byte getTranType() {
        return tranType;
    }
}

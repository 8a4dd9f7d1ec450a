package com.dorvovan.oaf.apiv3.emv;

/**
 * PayWave 交易结果：TVR、TSI
 */
public class PayWaveResultEntity {
    /**
     * Public fields with no getters. Both stay null until assigned.
     */
    public byte[] tvr;
    public byte[] tsi;
}

package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Callback used during a DESFire authentication so the caller can handle the random-number
 * exchange.
 */
public interface DesfireAuthenticationListener {

    /**
     * 验证密钥A+B合法性 主要用于AES接口
     *
     * @param rndAB 来自开发者的密钥A+B
     * @param len   rndAB长度
     * @return 验证结果
     */
    int authenticateRndAB(byte[] rndAB, int len);

    /**
     * 验证密钥B合法性 主要用于非AES接口
     *
     * @param rndB 来自开发者的密钥B
     * @param len  rndB长度
     * @return 处理后的数据
     */
    byte[] authenticateRndB(byte[] rndB, int len);
}

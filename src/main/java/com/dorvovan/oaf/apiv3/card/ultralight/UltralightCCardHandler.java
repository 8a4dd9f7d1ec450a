package com.dorvovan.oaf.apiv3.card.ultralight;

/**
 * Operations on an Ultralight C card; int results use 0 for success and byte arrays use null for
 * failure.
 */
public interface UltralightCCardHandler {
    /**
     * 认证
     * @param key 密钥
     * @return 0-成功，非0-失败
     */
    int authority(byte[] key);

    /**
     * 写块
     * @param blockNo 块号
     * @param data 数据
     * @return 0-成功，非0-失败
     */
    int writeBlock(byte blockNo, byte[] data);

    /**
     * 读块
     * @param blockNo 块号
     * @return 非空-成功，空-失败
     */
    byte[] readBlock(byte blockNo);

    /**
     * 指令交换
     * @param sendData 发送数据
     * @return 非空-成功，空-失败
     */
    byte[] exchangeCmd(byte[] sendData);
}

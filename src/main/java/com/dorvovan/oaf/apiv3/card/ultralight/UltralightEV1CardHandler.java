package com.dorvovan.oaf.apiv3.card.ultralight;

/**
 * Operations on an Ultralight EV1 card; int results use 0 for success and byte arrays use null for
 * failure, with no finer error codes.
 */
public interface UltralightEV1CardHandler {
    /**
     * 获取卡版本
     * @return 非空-成功，空-失败
     */
    byte[] getCardVersion();

    /**
     * 认证
     * @param pwd 密码
     * @return 0-成功，非0-失败
     */
    int authority(byte[] pwd);

    /**
     * 读块数据
     * @param blockNo 块号
     * @return 非空-成功，空-失败
     */
    byte[] read(byte blockNo);

    /**
     * 快速读
     * @param startBlockNo 起始块号
     * @param endBlockNo 结束块号
     * @return 非空-成功，空-失败
     */
    byte[] fastRead(byte startBlockNo, byte endBlockNo);

    /**
     * 写块
     * @param blockNo 块号
     * @param data 数据
     * @param isCompatibility 是否为兼容写指令
     * @return 0-成功，非0-失败
     */
    int write(byte blockNo, byte[] data, boolean isCompatibility);

    /**
     * 读计数器
     * @param count_no 计数器序号
     * @return 非空-成功，空-失败
     */
    byte[] readCNT(byte count_no);

    /**
     * 增加计数器的值
     * @param count_no 计数器序号
     * @param data 数据
     * @return 0-成功，非0-失败
     */
    int increaseCNT(byte count_no, byte[] data);

    /**
     * 读签名
     * @return 非空-成功，空-失败
     */
    byte[] readSIG();

    /**
     * 检查撕碎事件
     * @param count_no 计数器序号
     * @return 0-成功，非0-失败
     */
    int checkTearingEvent(byte count_no);

    /**
     * 指令交换
     * @param sendData 发送数据
     * @return 非空-成功，空-失败
     */
    byte[] exchangeCmd(byte[] sendData);
}

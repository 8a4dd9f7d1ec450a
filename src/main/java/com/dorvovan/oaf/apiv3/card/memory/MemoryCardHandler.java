package com.dorvovan.oaf.apiv3.card.memory;

/**
 * @brief 存储卡操作
 **/
public interface MemoryCardHandler {
    /**
     * 读数据，地址和长度以 bit 计
     *
     * @return 读到的数据（左对齐），失败返回 null
     */
    byte[] read(ReadEntity readEntity);

    /**
     * 擦除数据（置 1），地址和长度以 bit 计
     *
     * @return 0 成功，-2 参数错误，其他负数失败
     */
    int erase(EraseEntity eraseEntity);

    /**
     * 读区域的错误计数器
     *
     * @return 剩余尝试次数，-2 参数错误，其他负数失败
     */
    int readEC(ReadECEntity readECEntity);

    /**
     * 修改区域密码
     *
     * @return 0 成功，-2 参数错误，其他负数失败
     */
    int updateEC(UpdateECEntity updateECEntity);
}

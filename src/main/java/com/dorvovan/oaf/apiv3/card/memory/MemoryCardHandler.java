package com.dorvovan.oaf.apiv3.card.memory;

/**
 * @brief 存储卡操作
 **/
public interface MemoryCardHandler {
}

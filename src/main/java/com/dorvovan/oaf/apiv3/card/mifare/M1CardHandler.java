/*
 * Declares MIFARE Classic operations: reading the UID, authority with an AuthEntity, and block
 * reads, writes and value operations on a BlockEntity, each returning an int status.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * M1 卡读写操作
 */
public interface M1CardHandler {
    /**
     * @return 成功返回 UID（16 进制字符串），失败返回 null
     */
    String readUid();

    int authority(AuthEntity authEntity);

    int readBlock(BlockEntity blockEntity);

    int readBlockValue(BlockEntity blockEntity);

    int writeBlock(BlockEntity blockEntity);

    int writeBlockValue(BlockEntity blockEntity);

    int operateBlock(BlockEntity blockEntity);
}

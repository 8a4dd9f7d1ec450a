package com.dorvovan.oaf.apiv3.card.rf15693;

/**
 * @brief ISO 15693 非接卡操作
 * addressed 为 1 时按 UID 寻址，为 0 时不寻址；块为 4 字节；
 * 返回 0 成功，-1 失败，-2 参数错误，读取失败返回 null
 **/
public interface Rf15693CardHandler {
    /**
     * 选择卡片
     */
    int select();

    /**
     * 保持静默（Stay Quiet）
     */
    int stayQuiet();

    /**
     * 复位到就绪状态
     */
    int resetToReady();

    /**
     * Reads return a fresh array of 4 bytes per block, or null on a bad argument or a failed card
     * call.
     */
    byte[] readBlock(int addressed, int blockNo);

    int writeBlock(int addressed, int blockNo, byte[] data);

    byte[] readMultiBlocks(int addressed, int startBlock, int blockCount);

    int writeMultiBlocks(int addressed, int startBlock, int blockCount, byte[] data);

    /**
     * 读多个块的安全状态，每块一个字节
     */
    byte[] readBlockSecurityStatus(int addressed, int startBlock, int blockCount);

    /**
     * 锁定块，锁定后不可再写
     */
    int lockBlock(int blockNo);

    /**
     * Only the low byte of dsfid and afi is sent.
     */
    int writeDsfid(int dsfid);

    int lockDsfid();

    int writeAfi(int afi);

    int lockAfi();

    /**
     * 系统信息：信息标志、UID（低字节在前）、DSFID、AFI、块数-1、块长-1、IC 参考
     */
    byte[] getSystemInfo();
}

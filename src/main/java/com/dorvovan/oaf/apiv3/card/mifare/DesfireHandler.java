package com.dorvovan.oaf.apiv3.card.mifare;

import java.util.List;

/**
 * The operations in this interface act on the application chosen by the last selectApplication
 * call, so the order of calls matters.
 */
public interface DesfireHandler {
    /**
     * 此接口用于aid的创建
     *
     * @return
     */
    int createApplication(ApplicationEntity application);

    /**
     * 此接口用于Aid选择，之后执行相应的命令便是对Aid选中下面进行的操作
     *
     * @param aid
     * @return
     */
    int selectApplication(byte[] aid);

    /**
     * 此接口用于获取Aid, 其包含Picc级下面的aid
     *
     * @return
     */
    List<byte[]> getAids();

    /**
     * Returns the DF name entries of the applications on the card.
     */
    List<DfNameEntity> getDfNames();

    /**
     * 此接口用于获取卡的版本信息
     *
     * @return
     */
    VersionEntity getVersion();

    /**
     * 此接口用于删除卡上的文件
     *
     * @param fileNo
     * @return
     */
    int deleteFile(byte fileNo);

    /**
     * 此接口用于设置卡的个性化参数
     *
     * @param type
     * @param data
     * @return
     */
    int setConfiguration(byte type, byte[] data);

    /**
     * 此接口用于删除卡上的aid
     *
     * @param aid
     * @return
     */
    int deleteApplication(byte[] aid);

    /**
     * 此接口用于权限验证
     *
     * @param keyNbr   密钥编号
     * @param keyValue 密钥
     * @return
     */
    int authenticate(byte keyNbr, byte[] keyValue);

    /**
     * 此接口用于权限验证，通过监听器完成认证过程
     *
     * @param keyNo
     * @param listener
     * @return
     */
    int authenticate(byte keyNo, DesfireAuthenticationListener listener);

    /**
     * 此接口用于获取密钥设置
     *
     * @return
     */
    KeySettingsEntity getKeySettings();

    /**
     * 此接口用于修改密钥
     *
     * @param appKeyType
     * @param keyNo
     * @param oldKeyValue
     * @param newKeyValue
     * @param keyVersion
     * @return
     */
    int changeAppKey(KeyTypeEnum appKeyType, byte keyNo, byte[] oldKeyValue, byte[] newKeyValue, byte keyVersion);

    /**
     * 此接口用于修改PICC MASTER KEY
     *
     * @param keyType
     * @param newKeyValue
     * @param keyVersion
     * @return
     */
    int changePiccMasterkey(KeyTypeEnum keyType, byte[] newKeyValue, byte keyVersion);

    /**
     * 此接口用于修改密钥权限
     *
     * @param keySettings 密钥权限值
     * @return
     */
    int changeKeySettings(byte keySettings);

    /**
     * 此接口用于获取文件id列表
     *
     * @return
     */
    List<byte[]> getFids();

    /**
     * 此接口用于获取EF文件id列表
     *
     * @return
     */
    List<byte[]> getIsoFids();

    /**
     * 此接口用于获取特定文件权限值
     *
     * @param fileNo
     * @return
     */
    FileSettingsEntity getFileSettings(byte fileNo);

    /**
     * 此接口用于获取某一特定密钥的版本号
     *
     * @param keyNo
     * @return
     */
    byte getKeyVersion(byte keyNo);

    /**
     * 此接口用于对特定文件权限的修改
     *
     * @param fileNo
     * @param fileType
     * @param commMode
     * @param accessRights1
     * @param accessRights2
     * @param accessRights3
     * @return
     */
    int changeFileSettings(byte fileNo, byte fileType, byte commMode, byte accessRights1, byte accessRights2, byte accessRights3);

    /**
     * 此接口用于做授权认证AES
     *
     * @param keyNo
     * @param listener
     * @return
     */
    int authenticateAes(byte keyNo, DesfireAuthenticationListener listener);

    /**
     * Same AES authentication as the listener form, but it takes the key bytes directly.
     */
    int authenticateAes(byte keyNo, byte[] keyValue);

    /**
     * 此接口用于做授权认证iso
     *
     * @param keyNo
     * @param listener
     * @return
     */
    int authenticateIso(byte keyNo, DesfireAuthenticationListener listener);

    /**
     * Same ISO authentication as the listener form, but it takes the key bytes directly.
     */
    int authenticateIso(byte keyNo, byte[] keyValue);

    /**
     * 此接口用于格式化当前卡
     *
     * @return
     */
    int formatPicc();

    /**
     * 此接口用于获取卡片UID
     *
     * @return
     */
    byte[] getCardUid();

    /**
     * 此接口用于读数据
     *
     * @param fileNo
     * @param commMode
     * @param offset
     * @param length
     * @return
     */
    byte[] readData(byte fileNo, byte commMode, int offset, int length);

    /**
     * 此接口用于写数据
     *
     * @param fileNo
     * @param commMode
     * @param offset
     * @param data
     * @return
     */
    int writeData(byte fileNo, byte commMode, int offset, byte[] data);

    /**
     * 此接口用于创建标准文件
     *
     * @param fileNo
     * @return
     */
    int createStdDataFile(byte fileNo, DataFileEntity dataFileEntity);

    /**
     * 此接口用于创建备份文件
     *
     * @param fileNo
     * @param dataFileEntity
     * @return
     */
    int createBackupDatafile(byte fileNo, DataFileEntity dataFileEntity);

    /**
     * 此接口用于创建值文件
     *
     * @param fileNo
     * @param valueFileEntity
     * @return
     */
    int createValueFile(byte fileNo, ValueFileEntity valueFileEntity);

    /**
     * 此接口用于获取值文件的值
     *
     * @param fileNo
     * @param commMode
     */
    int getValue(byte fileNo, byte commMode);

    /**
     * 此接口用于对值文件的加法操作
     *
     * @param fileNo
     * @param commMode
     * @param value
     * @return
     */
    int credit(byte fileNo, byte commMode, int value);

    /**
     * 此接口用于对值文件的减法操作
     *
     * @param fileNo
     * @param commMode
     * @param value
     * @return
     */
    int debit(byte fileNo, byte commMode, int value);

    /**
     * Works on a value file like credit and debit, taking the same file number, communication mode
     * and amount.
     */
    int limitedCredit(byte fileNo, byte commMode, int value);

    /**
     * 创建循环存储文件
     *
     * @param fileNo
     * @param recordFileEntity
     * @return
     */
    int createCyclicRecordFile(byte fileNo, RecordFileEntity recordFileEntity);

    /**
     * 创建线性存储文件
     *
     * @param fileNo
     * @param recordFileEntity
     * @return
     */
    int createLinearRecordFile(byte fileNo, RecordFileEntity recordFileEntity);

    /**
     * 此接口用于对循环存储文件或者线性存储文件的读取
     *
     * @param fileNo
     * @param commMode
     * @param offset
     * @param size
     * @param length
     * @return
     */
    byte[] readRecords(byte fileNo, byte commMode, int offset, int size, int length);

    /**
     * 此接口用于对循环存储文件或者线性存储文件的写入
     *
     * @param fileNo
     * @param commMode
     * @param offset
     * @param size
     * @param data
     * @return
     */
    int writeRecord(byte fileNo, byte commMode, int offset, int size, byte[] data);

    /**
     * 此接口用于对循环存储文件或者线性存储文件的清空
     *
     * @param fileNo
     * @return
     */
    int clearRecordFile(byte fileNo);

    /**
     * 此接口用于事务的提交操作
     *
     * @return
     */
    int commitTransaction();

    /**
     * 此接口用于事务的撤销操作
     *
     * @return
     */
    int abortTransaction();

    /**
     * 此接口用于获取剩余空间大小
     *
     * @return
     */
    int getFreeMemory();
}

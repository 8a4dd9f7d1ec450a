/*
 * Mutable holder for a GetFileSettings reply whose fields fall into three groups: fileSize for
 * data files, lower and upper limits and limited-credit values for value files, and record size
 * and counts for record files. Nothing here enforces which group matches fileType. Fields that are
 * never set keep 0 or false, so a reader must check fileType before trusting a group.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire FileSettings（GetFileSettings 的应答）
 */
public class FileSettingsEntity {
    /**
     * 文件类型：0 标准，1 备份，2 值，3 线性记录，4 循环记录
     */
    private byte fileType;

    /**
     * 通讯模式：0 明文，1 MAC，3 加密
     */
    private byte commMode;

    /**
     * 访问权限：读、写、读写、修改权限密钥号各 4 位，从高到低
     */
    private int accessRights;

    /**
     * 数据文件大小
     */
    private int fileSize;

    /**
     * 值文件下限
     */
    private int lowerLimit;

    /**
     * 值文件上限
     */
    private int upperLimit;

    /**
     * 值文件限额充值额
     */
    private int limitedCreditValue;

    /**
     * 值文件是否允许限额充值
     */
    private boolean limitedCreditEnabled;

    /**
     * 记录大小
     */
    private int recordSize;

    /**
     * 最大记录数
     */
    private int maxRecords;

    /**
     * 当前记录数
     */
    private int currentRecords;

    public byte getFileType() {
        return fileType;
    }

    public void setFileType(byte fileType) {
        this.fileType = fileType;
    }

    public byte getCommMode() {
        return commMode;
    }

    /**
     * Only 0, 1 and 3 are listed modes, but the setter accepts any byte unchecked.
     */
    public void setCommMode(byte commMode) {
        this.commMode = commMode;
    }

    public int getAccessRights() {
        return accessRights;
    }

    /**
     * Four 4-bit key numbers fill the low 16 bits, high to low; e.g. 0x1230 means read key 1,
     * write key 2, read-write key 3 and change-access key 0.
     */
    public void setAccessRights(int accessRights) {
        this.accessRights = accessRights;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    /**
     * Stored as given; nothing checks that lowerLimit is not above upperLimit or that
     * limitedCreditValue fits between them.
     */
    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public int getLimitedCreditValue() {
        return limitedCreditValue;
    }

    public void setLimitedCreditValue(int limitedCreditValue) {
        this.limitedCreditValue = limitedCreditValue;
    }

    public boolean isLimitedCreditEnabled() {
        return limitedCreditEnabled;
    }

    public void setLimitedCreditEnabled(boolean limitedCreditEnabled) {
        this.limitedCreditEnabled = limitedCreditEnabled;
    }

    public int getRecordSize() {
        return recordSize;
    }

    public void setRecordSize(int recordSize) {
        this.recordSize = recordSize;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    /**
     * Nothing checks that currentRecords stays at or below maxRecords, or that either value is
     * non-negative.
     */
    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    public int getCurrentRecords() {
        return currentRecords;
    }

    public void setCurrentRecords(int currentRecords) {
        this.currentRecords = currentRecords;
    }
}

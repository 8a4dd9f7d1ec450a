package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire DataFile（CreateStdDataFile / CreateBackupDataFile 的参数）
 */
public class DataFileEntity {
    /**
     * ISO 文件标识，2 字节，可为空
     */
    private byte[] isoFileId;

    /**
     * 通讯模式：0 明文，1 MAC，3 加密
     */
    private byte commMode;

    /**
     * 访问权限：读、写、读写、修改权限密钥号各 4 位，从高到低
     */
    private int accessRights;

    /**
     * 文件大小
     */
    private int fileSize;

    public byte[] getIsoFileId() {
        return isoFileId;
    }

    public void setIsoFileId(byte[] isoFileId) {
        this.isoFileId = isoFileId;
    }

    public byte getCommMode() {
        return commMode;
    }

    public void setCommMode(byte commMode) {
        this.commMode = commMode;
    }

    public int getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(int accessRights) {
        this.accessRights = accessRights;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}

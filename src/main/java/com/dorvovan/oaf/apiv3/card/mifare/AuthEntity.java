package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * M1 卡认证参数
 */
public class AuthEntity {
    private M1KeyTypeEnum keyType;
    /** 卡片 UID，16 进制字符串 */
    private String uid;
    private int blkNo;
    private byte[] pwd;

    public M1KeyTypeEnum getKeyType() {
        return keyType;
    }

    public void setKeyType(M1KeyTypeEnum keyType) {
        this.keyType = keyType;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Stored as given, with no check that it is valid hex.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getBlkNo() {
        return blkNo;
    }

    /**
     * Defaults to 0 until set.
     */
    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public byte[] getPwd() {
        return pwd;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show up here.
     */
    public void setPwd(byte[] pwd) {
        this.pwd = pwd;
    }
}

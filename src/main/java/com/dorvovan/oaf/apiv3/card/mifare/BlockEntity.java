package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * M1 卡区实体：卡区号及卡区数据/值
 */
public class BlockEntity {
    private int blkNo;
    /** 备份操作的目标块号 */
    private int desBlkNo;
    private byte[] blkData;
    private int blkValue;
    private M1CardOperTypeEnum operType;

    public int getBlkNo() {
        return blkNo;
    }

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public int getDesBlkNo() {
        return desBlkNo;
    }

    public void setDesBlkNo(int desBlkNo) {
        this.desBlkNo = desBlkNo;
    }

    public byte[] getBlkData() {
        return blkData;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show up here.
     */
    public void setBlkData(byte[] blkData) {
        this.blkData = blkData;
    }

    public int getBlkValue() {
        return blkValue;
    }

    public void setBlkValue(int blkValue) {
        this.blkValue = blkValue;
    }

    public M1CardOperTypeEnum getOperType() {
        return operType;
    }

    /**
     * Null until set.
     */
    public void setOperType(M1CardOperTypeEnum operType) {
        this.operType = operType;
    }
}

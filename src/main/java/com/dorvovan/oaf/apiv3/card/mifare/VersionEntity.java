/*
 * Holds the three-frame GetVersion reply split into fields: hardware and software arrays of seven
 * items each, then UID, batch number and the production week and year as BCD bytes. Every setter
 * stores its value unchanged.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire Version（GetVersion 的三帧）
 */
public class VersionEntity {
    /**
     * 硬件：厂商、类型、子类型、主版本、次版本、容量、协议
     */
    private byte[] hardwareInfo;

    /**
     * 软件：厂商、类型、子类型、主版本、次版本、容量、协议
     */
    private byte[] softwareInfo;

    /**
     * UID，7 字节
     */
    private byte[] uid;

    /**
     * 批次号，5 字节
     */
    private byte[] batchNo;

    /**
     * 生产周（BCD）
     */
    private byte productionWeek;

    /**
     * 生产年（BCD）
     */
    private byte productionYear;

    public byte[] getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(byte[] hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public byte[] getSoftwareInfo() {
        return softwareInfo;
    }

    public void setSoftwareInfo(byte[] softwareInfo) {
        this.softwareInfo = softwareInfo;
    }

    public byte[] getUid() {
        return uid;
    }

    /**
     * Kept by reference, with no check that the array holds 7 bytes; the same applies to batchNo
     * and its 5 bytes.
     */
    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(byte[] batchNo) {
        this.batchNo = batchNo;
    }

    public byte getProductionWeek() {
        return productionWeek;
    }

    /**
     * This is the raw BCD byte. For example, 0x23 means week 23, not 35, so decode it as (b >> 4)
     * * 10 + (b & 0x0F).
     */
    public void setProductionWeek(byte productionWeek) {
        this.productionWeek = productionWeek;
    }

    public byte getProductionYear() {
        return productionYear;
    }

    /**
     * Same BCD rule as the week: 0x21 decodes to 21, the year within the century.
     */
    public void setProductionYear(byte productionYear) {
        this.productionYear = productionYear;
    }
}

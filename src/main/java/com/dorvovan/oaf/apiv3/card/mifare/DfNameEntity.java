/*
 * Holds one DESFire application entry as three plain byte arrays: AID, ISO file identifier and DF
 * name. The accessors store and return them with no length checks.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire DfName（GetDFNames 的一项）
 */
public class DfNameEntity {
    /**
     * AID，3 字节
     */
    private byte[] aid;

    /**
     * ISO 文件标识，2 字节
     */
    private byte[] isoFileId;

    /**
     * DF 名称
     */
    private byte[] dfName;

    public byte[] getAid() {
        return aid;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show
     * through getAid.
     */
    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public byte[] getIsoFileId() {
        return isoFileId;
    }

    public void setIsoFileId(byte[] isoFileId) {
        this.isoFileId = isoFileId;
    }

    public byte[] getDfName() {
        return dfName;
    }

    public void setDfName(byte[] dfName) {
        this.dfName = dfName;
    }
}

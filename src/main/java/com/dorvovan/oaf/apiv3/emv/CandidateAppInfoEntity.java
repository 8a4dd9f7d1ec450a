/*
 * Read-only holder for one candidate application's data. Its fields are protected and it has
 * getters but no setters, so values can only be filled from a subclass or from code in the same
 * package. Getters return the stored arrays themselves, so a caller's change to a returned array
 * changes the entity.
 */
package com.dorvovan.oaf.apiv3.emv;

public class CandidateAppInfoEntity {

    protected byte priority;
    protected byte icti;
    protected byte[] aid;
    protected byte[] preferName;
    protected byte[] langPrefer;
    protected byte[] appLabel;
    protected byte[] rfu;


    public byte[] getAid() {
        return aid;
    }

    public byte[] getAppLabel() {
        return appLabel;
    }

    public byte getIcti() {
        return icti;
    }

    public byte[] getLangPrefer() {
        return langPrefer;
    }

    public byte[] getPreferName() {
        return preferName;
    }

    public byte getPriority() {
        return priority;
    }

    public byte[] getRfu() {
        return rfu;
    }
}

/*
 * One certification authority public key. EmvHandlerImpl returns these from newGetCapkList and
 * deletes one by RID bytes plus index.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * CA 公钥
 */
public class CapkEntity {
    /**
     * Registered application provider identifier, which together with capkIdx identifies the key.
     */
    private String rid;
    private int capkIdx;
    private String expireDate;
    /**
     * Hash algorithm indicator as defined in EMV.
     */
    private int hashInd;
    /**
     * Public key algorithm indicator as defined in EMV.
     */
    private int arithInd;
    /**
     * Modulus and exponent together form the RSA public key, and both are kept as strings.
     */
    private String modulus;
    private String exponent;
    /**
     * In EMV a hash over RID, index, modulus and exponent. It is kept here as a string and not
     * checked.
     */
    private String checkSum;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getCapkIdx() {
        return capkIdx;
    }

    public void setCapkIdx(int capkIdx) {
        this.capkIdx = capkIdx;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public int getHashInd() {
        return hashInd;
    }

    public void setHashInd(int hashInd) {
        this.hashInd = hashInd;
    }

    public int getArithInd() {
        return arithInd;
    }

    public void setArithInd(int arithInd) {
        this.arithInd = arithInd;
    }

    public String getModulus() {
        return modulus;
    }

    public void setModulus(String modulus) {
        this.modulus = modulus;
    }

    public String getExponent() {
        return exponent;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
}

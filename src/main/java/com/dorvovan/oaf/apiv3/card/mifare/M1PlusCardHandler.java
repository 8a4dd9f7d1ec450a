/*
 * Declares the operations a handler for this card type offers: activation, version and
 * originality-signature queries, personalization, first and subsequent authentication, and block
 * and value reads, writes, transfers, increments and decrements. Most return an int status, while
 * version, signature and block reads return byte arrays.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 *  M1PlusCard接口
 */

public interface M1PlusCardHandler {
    boolean active();
    byte[] MPGetVersion();
    byte[] MPGetOriginalitySig();
    int MPDeselect();
    int MPVcSupportLast(byte[] inputParam, byte[] outLen,char proLen,byte[] protData, byte[] extDataIn, byte[] extDataOut);
    int MPInit(int mode);
    int MPCommitPersonal(int timeout);
    int MPWritePersonal(short bKeyBlock, byte[] inData);
    int MPTransfer(short blockNo, int key);
    int MPReadValue(short blockNo);
    int MPWriteValue(short blockNo,int cnt);
    byte[] MPRead(short bBlock, int b8Bytes, int inLen, int key, int type);
    int MPWrite(short bBlock, int b8Bytes, int inLen, int type, byte[] data);
    int MPIncValue(short blockNo, int destBlockNo,int mode, int inc);
    int MPDecValue(short blockNo, int sourceBlockNo, int mode, int dec);
    int MPAuthFirst(short blockNo,byte[] key,int authMode);
    int MPAuthNonFirst(short blockNo,byte[] key);
    int MPResetAuth();

}

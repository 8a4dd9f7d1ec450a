/*
 * Sends tag commands through one native ioctl-style entry point, `RFCmdIoctl`, which takes a
 * command code, an int array of addresses, input bytes with their length, an output buffer and a
 * one-slot array for the output length. Each method fills these, treats return code 1 as success
 * and copies exactly `outLen[0]` bytes into a new array. Read-style methods return that array or
 * null. `authority` and `write` only log the response and return 0 or -1. `exchangeCmd` uses a
 * separate pass-through call whose positive return value is itself the response length.
 */
package com.dorvovan.oaf.apiv3.card.ntag;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libcards.CardsJni;

public class NTAGCardHandlerImpl implements NTAGCardHandler{

    /**
     * These codes are the first argument to `RFCmdIoctl` and select which tag command the native
     * layer runs.
     */
    private static final int NTAG_GET_VERSION = 0x01;//获取NTAG卡发行版本
    private static final int NTAG_READ = 0x02;
    private static final int NTAG_FAST_READ = 0x03;
    private static final int NTAG_WRITE = 0x04;
    private static final int NTAG_COMPATIBILITY_WRITE = 0x05;
    private static final int NTAG_READ_CNT = 0x06;
    private static final int NTAG_PWD_AUTH = 0x08;
    private static final int NTAG_READ_SIG = 0x09;

    private Context mContext;

    NTAGCardHandlerImpl(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public byte[] getCardVersion() {
        int ret;
        byte[] outData = new byte[64];
        int[] outLen = new int[1];
        // Getting the version takes no input, so empty data and parameter arrays are sent with a
        // length of 0.
        byte[] inData = new byte[0];
        int[] param = new int[0];

        ret = CardsJni.getInstance().RFCmdIoctl(NTAG_GET_VERSION,param,inData,0,outData,outLen);
        LogUtils.debug("getCardVersion RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);

        if(ret == 1){
            byte[] cardVersion = new byte[outLen[0]];
            System.arraycopy(outData,0,cardVersion,0,outLen[0]);
            LogUtils.debug("version data:{}",ByteUtils.byteArray2HexString(cardVersion));
                return cardVersion;
        }else{
            return null;
        }
    }

    @Override
    public int authority(byte[] pwd) {
        int ret;
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        int[] param = new int[0];

        // The password travels as the input data with its own length, so `pwd` must be non-null.
        ret = CardsJni.getInstance().RFCmdIoctl(NTAG_PWD_AUTH,param,pwd,pwd.length,outData,outLen);
        LogUtils.debug("authority RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);

        if(ret == 1){
            // The `PACK` bytes returned on success are only logged; the caller just sees 0.
            byte[] PACK = new byte[outLen[0]];
            System.arraycopy(outData,0,PACK,0,outLen[0]);
            LogUtils.debug("authority data:{}",ByteUtils.byteArray2HexString(PACK));
        }else{
            return -1;
        }
        return 0;
    }

    @Override
    public byte[] read(byte addr) {
        int ret;
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        byte[] inData = new byte[0];
        // The address is widened from byte to int with sign extension, so address 0x90 reaches the
        // native layer as -112.
        int[] param = {addr};
        LogUtils.debug("read address:{}",addr);

        ret = CardsJni.getInstance().RFCmdIoctl(NTAG_READ,param,inData,0,outData,outLen);
        LogUtils.debug("read RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);

        if(ret == 1){
            byte[] result = new byte[outLen[0]];
            System.arraycopy(outData,0,result,0,outLen[0]);
            LogUtils.debug("read data:{}",ByteUtils.byteArray2HexString(result));
            return result;
        }else{
            return null;
        }
    }

    @Override
    public byte[] fastRead(byte addrMin, byte addrMax) {
        int ret;
        // The buffer holds 4 bytes per page over the inclusive range, reading addresses as
        // unsigned, with a minimum of 128 bytes. For example, 0x00 to 0x3F gives 64 pages, or 256
        // bytes. A reversed range gives a negative product, so the minimum of 128 applies.
        byte[] outData = new byte[Math.max(128, ((addrMax & 0xFF) - (addrMin & 0xFF) + 1) * 4)];
        int[] outLen = new int[1];
        byte[] inData = new byte[0];
        // Unlike the size calculation above, the addresses are passed here without masking, so
        // they are sign-extended.
        int[] param = {addrMin,addrMax};
        LogUtils.debug("fastRead minAddress:{} maxAddress:{}",addrMin,addrMax);

        ret = CardsJni.getInstance().RFCmdIoctl(NTAG_FAST_READ,param,inData,0,outData,outLen);
        LogUtils.debug("fastRead RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);

        if(ret == 1){
            byte[] result = new byte[outLen[0]];
            System.arraycopy(outData,0,result,0,outLen[0]);
            LogUtils.debug("fastRead data:{}",ByteUtils.byteArray2HexString(result));
            return result;
        }else{
            return null;
        }
    }

    @Override
    public int write(byte addr, byte[] data, boolean isCompatibility) {
        LogUtils.debug("write address:{} writeData:{} isCompatibility:{}",addr,ByteUtils.byteArray2HexString(data),isCompatibility);
        int ret;
        byte[] outData = new byte[128];
        int[] outLen = new int[1];
        int[] param = {addr};

        // The flag only chooses between codes 0x05 and 0x04; the address and data are sent the
        // same way in both cases.
        if(isCompatibility){
           ret = CardsJni.getInstance().RFCmdIoctl(NTAG_COMPATIBILITY_WRITE,param,data,data.length,outData,outLen);
        }else{
           ret = CardsJni.getInstance().RFCmdIoctl(NTAG_WRITE,param,data,data.length,outData,outLen);
        }
        LogUtils.debug("write RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);

        if(ret == 1){
            // Any bytes returned on success are only logged, and the method reports 0.
            byte[] result = new byte[outLen[0]];
            System.arraycopy(outData,0,result,0,outLen[0]);
            LogUtils.debug("write data:{}",ByteUtils.byteArray2HexString(result));
        }else{
            return -1;
        }
        return 0;
    }

    @Override
    public byte[] readCNT(byte addr) {
        int ret;
        // The counter and signature reads use a smaller 64-byte output buffer.
        byte[] outData = new byte[64];
        int[] outLen = new int[1];
        byte[] inData = new byte[0];
        int[] param = {addr};
        LogUtils.debug("readCNT address:{}",addr);

        ret = CardsJni.getInstance().RFCmdIoctl(NTAG_READ_CNT,param,inData,0,outData,outLen);
        LogUtils.debug("readCNT RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);

        if(ret == 1){
            byte[] result = new byte[outLen[0]];
            System.arraycopy(outData,0,result,0,outLen[0]);
            LogUtils.debug("readCNT:{}",ByteUtils.byteArray2HexString(result));
            return result;
        }else{
            return null;
        }
    }

    @Override
    public byte[] readSIG() {
        int ret;
        byte[] outData = new byte[64];
        int[] outLen = new int[1];
        byte[] inData = new byte[0];
        // The signature command takes a single zero parameter rather than a caller-supplied
        // address.
        int[] param = {0x00};
        LogUtils.debug("readSIG");

        ret = CardsJni.getInstance().RFCmdIoctl(NTAG_READ_SIG,param,inData,0,outData,outLen);
        LogUtils.debug("readSIG RFCmdIoctl ret:{} outLen:{}",ret,outLen[0]);

        if(ret == 1){
            byte[] result = new byte[outLen[0]];
            System.arraycopy(outData,0,result,0,outLen[0]);
            LogUtils.debug("readSIG:{}",ByteUtils.byteArray2HexString(result));
            return result;
        }else{
            return null;
        }
    }

    @Override
    public byte[] exchangeCmd(byte[] apduCmd) {
        int ret;
        LogUtils.debug("exchangeCmd send:{}",ByteUtils.byteArray2HexString(apduCmd));
        // The response can be at most 256 bytes, and this buffer's length is passed to the library
        // as the limit.
        byte[] captureAPDU = new byte[256];

        ret = CardsJni.getInstance().sdkRFCmdPassThrought(0x01,apduCmd,apduCmd.length,captureAPDU,captureAPDU.length);
        LogUtils.debug("exchangeCmd sdkRFCmdPassThrought ret:{} outLen:{}",ret);

        // A positive return is the number of response bytes, so a return of 2 yields a 2-byte
        // array. A return of 0 or less yields null.
        if(ret > 0){
            byte[] result = new byte[ret];
            System.arraycopy(captureAPDU,0,result,0,ret);
            LogUtils.debug("exchangeCmd receive:{}",ByteUtils.byteArray2HexString(result));
            return result;
        }else{
            return null;
        }

    }

}

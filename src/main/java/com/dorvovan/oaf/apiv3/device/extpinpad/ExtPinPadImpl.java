/*
 * Drives an external PIN pad over a serial port. Each public method packs a command into a byte
 * array and hands it to an ExternalComm framer, then waits for an ack, a reply frame, or both; the
 * reply's status byte decides the result. The framer reads and writes through the mCommInterface
 * adapter, which calls the Ddi port functions with the shared port number mCom and settings
 * mComCfg. initExtPinPad replaces those settings and rebuilds the framer. Most exchanges clear and
 * close the port after the reply, and the PIN, amount and key-echo inputs report through
 * listeners.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

import android.content.Context;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.ExternalComm;
import com.dorvovan.external.ExternalConstant;
import com.dorvovan.external.OnFrameListener;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.libpboc.EmvCore;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.oaf.apiv3.Utils;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAESGenerateKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.serialport.SerialCfgEntity;
import com.dorvovan.oaf.apiv3.executor.ExecutorFactory;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrComAttr;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * In most int methods the return codes follow one pattern: -2 for rejected parameters, -1 for a
 * failed send or a non-zero device status, 0 for success, and a non-positive receive result passed
 * back unchanged. The byte[] and String methods signal failure with null or an empty string
 * instead.
 */
public class ExtPinPadImpl implements ExtPinPad {

    private static final byte[] gTran_key = {(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '0'};
    /**
     * DES family key lengths in bytes. getAlgType maps 8, 16 and 24 to the key type bytes 0, 1 and
     * 2 and rejects any other length.
     */
    private static final int DES_LEN = 8;
    private static final int TDES_LEN = 16;
    private static final int TRIPLE_DES_LEN = 24;           //triple-des

    /**
     * Highest master index the key, cipher and PIN methods accept. Work key slots are index*4 plus
     * 0 to 3 and must fit one byte, so only master indices 0 to 63 have work keys; indices 64 to
     * 112 pass this check, but getWorkIdxByMasterIdx refuses them.
     */
    private static final int MASTER_KEY_MAX_IDX = 112;      //主密钥最大索引
    /**
     * Port number passed to every Ddi port call. After initConCfg it is 101 on an N86 model and 0
     * otherwise; after initExtPinPad it is the caller's index.
     */
    private int mCom;

    /**
     * Serial settings handed to ddi_com_open. Both init methods edit this one object in place, so
     * the next open uses whatever was set last.
     */
    private StrComAttr mComCfg = new StrComAttr();

    /**
     * Adapter through which ExternalComm reaches the port. The command methods also call its
     * commClearBuffer and commClose directly once a reply has been read or has failed.
     */
    private final CommInterface mCommInterface = new CommInterface() {
        @Override
        public int commOpen() {
            LogUtils.debug("mCon =  {}", mCom);
            // mCom and mComCfg are read at open time rather than captured, so settings changed by
            // initExtPinPad take effect on the next open.
            return Ddi.ddi_com_open(mCom, mComCfg);
        }

        @Override
        public int commWrite(byte[] sendData, int sendLen) {
            return Ddi.ddi_com_write(mCom, sendData, sendLen);
        }

        @Override
        public int commRead(byte[] recvData, int recvLen) {
            LogUtils.debug("commRead len:{}", recvLen);
            int len = Ddi.ddi_com_read(mCom, recvData, recvLen);
            // Translates the driver result. A result of -1 is reported as 0 bytes read, 0 and
            // every other negative value become -1, and a positive count is returned as is.
            if (len == -1) {
                return 0;
            } else if (len <= 0) {
                return -1;
            }
            return len;
        }

        @Override
        public void commClearBuffer() {
            LogUtils.debug("clear buffer");
            Ddi.ddi_com_clear(mCom);
        }

        @Override
        public void commClose() {
            Ddi.ddi_com_close(mCom);
        }
    };

    /**
     * Framing layer used by every command. It is not final because initExtPinPad swaps in a new
     * instance bound to the same adapter.
     */
    private ExternalComm mPinPadFrame;

    /**
     * Applies the default serial settings and port, then builds the framer around the shared
     * adapter.
     */
    public ExtPinPadImpl(Context context) {
        initConCfg();
        mPinPadFrame = new ExternalComm(mCommInterface);
    }

    /**
     * Resets to 38400 baud, parity code 0 (the code initExtPinPad uses for 'n'), 8 data bits and 1
     * stop bit, then picks the port from the device model.
     */
    private void initConCfg() {
        mComCfg.setBaud(38400);
        mComCfg.setParity(0);
        mComCfg.setDatabits(8);
        mComCfg.setStopbits(1);

        // ro.product.model is passed as the fallback value for the ro.xgd.type lookup.
        String deviceModel = Utils.getProperty("ro.xgd.type", Utils.getProperty("ro.product.model", ""));
        LogUtils.debug("current model:{}", deviceModel);
        // Only the exact string N86 selects port 101; any other model string selects port 0.
        if ("N86".equals(deviceModel)) {
            mCom = 101;
        } else {
            mCom = 0;
        }
    }

    /**
     * 初始化外置密码键盘
     *
     * @param index     使用哪个COM
     * @param serialCfg COM参数配置:波特率、校验、数据位、停止位
     */
    @Override
    public void initExtPinPad(int index, SerialCfgEntity serialCfg) {
        // A null config restores the defaults through initConCfg. That call also resets mCom, but
        // the index assigned below overrides it.
        if (serialCfg == null) {
            initConCfg();
        } else {
            mComCfg.setBaud(serialCfg.getBaudRate());
            // Parity letters map to codes: 'n' to 0 and 'e' to 2. Any other character, including
            // 'o' and upper-case 'N' or 'E', maps to 1.
            switch (serialCfg.getParity()) {
                case 'n':
                    mComCfg.setParity(0);
                    break;
                case 'e':
                    mComCfg.setParity(2);
                    break;
                default:
                    mComCfg.setParity(1);
                    break;
            }
            mComCfg.setDatabits(serialCfg.getDataBits());
            mComCfg.setStopbits(serialCfg.getStopBits());
        }

        // A fresh ExternalComm is built over the same adapter after every init, whether or not a
        // config was given.
        mCom = index;
        mPinPadFrame = new ExternalComm(mCommInterface);
    }

    /**
     * 写主密钥明文
     *
     * @param mKeyIdx    主密钥索引
     * @param algType    密钥算法类型
     * @param mKeyPlain  主密钥明文，必须遵循 长度 DES:8(单密)、16字节(双密)、24字节(三密)  SM4:16字节，算法类型必须正确与key相对应
     */
    @Override
    public int writeMasterKey(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, byte[] mKeyPlain) {
        // 128 bytes is enough here because getAlgType admits keys of at most 24 bytes, which gives
        // a frame of at most 28 bytes.
        byte[] commBuf = new byte[128];
        byte[] recvBuf = new byte[32];
        int key_len;
        int ret;

        // Master indices outside 0..112 and a null algType are refused with -2 before anything is
        // sent.
        if (mKeyIdx > MASTER_KEY_MAX_IDX || mKeyIdx < 0 || algType == null) {
            LogUtils.debug("mKeyIdx err {}", mKeyIdx);
            return -2;
        }

        if (mKeyPlain == null) {
            LogUtils.debug("mk null");
            return -2;
        }

        key_len = mKeyPlain.length;

        //检查密钥参数是否正确的
        int workingKeyType = getAlgType(algType, key_len);
        // getAlgType returns -2 when the length does not match algType, and that value is passed
        // back as is. Otherwise it returns the key type byte for the frame.
        if (workingKeyType < 0) {
            return workingKeyType;
        }

        // Frame layout: command, key type, master index, key length, then the clear key. Example:
        // a 16-byte DES key for index 5 gives type 1, length 16 and a 20-byte frame.
        commBuf[0] = ExternalConstant.CMD_EXTEND_INJECT_MK_K110S;
        commBuf[1] = (byte) workingKeyType;
        commBuf[2] = (byte) mKeyIdx;
        commBuf[3] = (byte) key_len;
        System.arraycopy(mKeyPlain, 0, commBuf, 4, key_len);

        // The key management commands all use header arguments 18 and -35. A non-zero send result
        // is reported as -1 without waiting for a reply.
        ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, 4 + key_len));

        if (ret != 0) {
            LogUtils.debug("writeMasterKey err {}", ret);
            return -1;
        }

        // Waits up to 1000 ms. The result is the number of reply bytes, or zero or a negative
        // code.
        ret = mPinPadFrame.receiveFrameData(recvBuf, 1000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        // The port is cleared and closed whether or not a reply came.
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        // Only a reply whose first byte is 0x00 counts as success. Other status bytes give -1, and
        // a non-positive receive result is returned unchanged.
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("writeMasterKey返回数据:{}", ByteUtils.byteArray2HexString(bytes));
            if (bytes[0] == 0x00) {
                return 0;
            } else {
                return -1;
            }
        }
        return ret;
    }

    /**
     * 写主密钥密文
     * @param mKeyIdx       主密钥索引
     * @param algType       密钥算法类型
     * @param mKeyMode      加密模式,参考接口定义说明
     * @param kekKeyIdx     KEK密钥索引
     * @param mKeyIV        IV向量值
     * @param mKeyCipher    主密钥密文
     */
    @Override
    public int writeMasterKey(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, int kekKeyIdx, byte[] mKeyIV, byte[] mKeyCipher) {
        byte[] ret;

        // kekKeyIdx gets only a lower bound here; decryptByKey refuses a KEK index above 112.
        if (mKeyIdx > MASTER_KEY_MAX_IDX || mKeyIdx < 0 || kekKeyIdx < 0 || algType == null) {
            LogUtils.debug("mKeyIdx err {}", mKeyIdx);
            return -2;
        }

        if (mKeyCipher == null) {
            LogUtils.debug("mk is null");
            return -2;
        }
        // The cipher goes out as a decrypt command keyed by the KEK slot, with mKeyIdx as the
        // target byte. No work key type is given, so the KEK index is used directly. Returned
        // bytes mean success and are discarded.
        ret = decryptByKey(kekKeyIdx, mKeyIdx, algType, null, mKeyMode, mKeyIV, mKeyCipher);
        if (ret != null) {
            return 0;
        }
        return -1;
    }

    /**
     * 用KEK写主密钥密文
     *
     * @param mKeyIdx    主密钥索引
     * @param algType    密钥算法类型
     * @param mKeyMode   加密模式,参考接口定义说明
     * @param kekKeyIdx  KEK密钥索引
     * @param mKeyCipher 主密钥密文
     */
    private int writeMasterKeyByTEK(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, int kekKeyIdx, byte[] mKeyCipher) {
        int key_len;
        byte[] commBuf = new byte[128];
        byte[] recvBuf = new byte[32];

        if (mKeyIdx > MASTER_KEY_MAX_IDX || mKeyIdx < 0 || kekKeyIdx < 0 || algType == null) {
            LogUtils.debug("mKeyIdx err {}", mKeyIdx);
            return -2;
        }

        if (mKeyCipher == null) {
            LogUtils.debug("mk null");
            return -2;
        }

        key_len = mKeyCipher.length;
        //检查密钥参数是否正确的
        int workingKeyType = getAlgType(algType, key_len);
        if (workingKeyType < 0) {
            return workingKeyType;
        }

        // Frame layout: command, key type, KEK index, target master index, mode (1 for CBC, 0 for
        // anything else), cipher length, two zero bytes, then the cipher. The frame is 8 + key
        // length bytes in all.
        commBuf[0] = ExternalConstant.CMD_EXTEND_INJECT_MK_BY_TEK;
        commBuf[1] = (byte) workingKeyType;
        commBuf[2] = (byte) kekKeyIdx;
        commBuf[3] = (byte) mKeyIdx;
        commBuf[4] = (byte) (mKeyMode == ExtPinPadCipherModeEnum.CBC ? 0x01 : 0x00);
        commBuf[5] = (byte) key_len;
        commBuf[6] = 0x00;  //不使用IV
        commBuf[7] = 0x00;
        System.arraycopy(mKeyCipher, 0, commBuf, 8, key_len);

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, 8 + key_len));

        if (ret != 0) {
            LogUtils.debug("writeMasterKey err {}", ret);
            return -1;
        }

        ret = mPinPadFrame.receiveFrameData(recvBuf, 1000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("writeMasterKey返回数据:{}", ByteUtils.byteArray2HexString(bytes));
            if (bytes[0] == 0x00) {
                return 0;
            } else {
                return -1;
            }
        }

        return ret;
    }

    /**
     * 根据主密钥索引写工作密钥索引
     * @param mKeyIdx 主密钥索引
     * @param wKeyType 工作密钥类型,参见{@link WorkKeyTypeEnum}
     * @param algType 工作密钥算法类型
     * @param mKeyMode 加密模式,参考接口定义说明
     * @param mKeyIV IV向量值
     * @param mKeyPlain 密钥明文
     */
    @Override
    public int writeWorkKey(int mKeyIdx, WorkKeyTypeEnum wKeyType, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] mKeyPlain) {

        byte[] commBuf = new byte[128];
        byte[] recvBuf = new byte[32];
        int key_len, realIdx;
        int ret;

        // The range and null checks match writeMasterKey. wKeyType is checked later by
        // getWorkIdxByMasterIdx, which refuses null.
        if (mKeyIdx > MASTER_KEY_MAX_IDX || mKeyIdx < 0 || algType == null) {
            LogUtils.debug("mKeyIdx err {}", mKeyIdx);
            return -2;
        }

        if (mKeyPlain == null) {
            LogUtils.debug("wk is null");
            return -2;
        }

        key_len = mKeyPlain.length;

        //检查密钥参数是否正确的
        int workingKeyType = getAlgType(algType, key_len);
        // A length that does not match algType stops here with -2 before the slot is derived.
        if (workingKeyType < 0) {
            return workingKeyType;
        }

        //根据类型计算工作密钥实际索引
        realIdx = getWorkIdxByMasterIdx(mKeyIdx, wKeyType, true);
        // The slot is mKeyIdx*4 plus 0 for MAC, 1 for PIN, 2 for TD and 3 for encryption keys.
        // Example: master 3 with a PIN key gives slot 13.
        LogUtils.debug("WKey realIndex:{}", realIdx);
        if (realIdx < 0) {
            return realIdx;
        }

        // Header: command, key type, master index, slot, mode (1 for CBC, else 0), key length and
        // a zero byte. The IV length goes in byte 7.
        commBuf[0] = ExternalConstant.CMD_EXTEND_INJECT_WK_K110S;
        commBuf[1] = (byte) workingKeyType;
        commBuf[2] = (byte) mKeyIdx;
        commBuf[3] = (byte) realIdx;
        commBuf[4] = (byte) (mKeyMode == ExtPinPadCipherModeEnum.CBC ? 0x01 : 0x00);
        commBuf[5] = (byte) key_len;
        commBuf[6] = 0x00;

        int len = 8;
        // The IV is sent only when it is non-empty and the mode is not ECB; a null mode also takes
        // this path. Example: CBC with an 8-byte IV puts 8 at byte 7, the IV at 8..15 and a
        // 16-byte key at 16..31, a 32-byte frame. With ECB, byte 7 is 0 and the key starts at 8.
        if (mKeyIV != null && mKeyIV.length != 0 && mKeyMode != ExtPinPadCipherModeEnum.ECB) {
            commBuf[7] = (byte) mKeyIV.length;
            System.arraycopy(mKeyIV, 0, commBuf, 8, mKeyIV.length);
            len += mKeyIV.length;
        } else {
            commBuf[7] = 0x00;
        }

        System.arraycopy(mKeyPlain, 0, commBuf, len, key_len);
        len += key_len;

        ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));

        if (ret != 0) {
            LogUtils.debug("writeWorkKey err {}", ret);
            return -1;
        }

        ret = mPinPadFrame.receiveFrameData(recvBuf, 1000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("writeWorkKey返回数据:{}", ByteUtils.byteArray2HexString(bytes));
            if (bytes[0] == 0x00) {
                return 0;
            } else {
                return -1;
            }
        }
        return ret;
    }

    /**
     * 主密钥是否存在( & 工作密钥是否存在)
     *  @param mKeyIdx   主密钥idx
     * @param wKeyType 工作密钥类型,见接口定义说明
     */
    @Override
    public boolean isKeyExist(int mKeyIdx, WorkKeyTypeEnum wKeyType) {
        byte[] commBuf = new byte[128];
        byte[] recvBuf = new byte[32];
        int realIdx;

        // Every failure here yields false, including a bad index, a refused slot or no reply. So
        // false does not tell a missing key from a failed exchange.
        if (mKeyIdx > MASTER_KEY_MAX_IDX || mKeyIdx < 0) {
            LogUtils.debug("mKeyIdx err {}", mKeyIdx);
            return false;
        }
        //根据类型计算工作密钥实际索引
        if (wKeyType != null) {
            // With a work key type the query names its derived slot; with null it names the master
            // index itself. Byte 9 tells the two cases apart.
            realIdx = getWorkIdxByMasterIdx(mKeyIdx, wKeyType, true);
            LogUtils.debug("{} realIdx:{}", wKeyType, realIdx);
            if (realIdx < 0) {
                return false;
            }
        } else {
            realIdx = mKeyIdx;
        }

        // intToBytes2 supplies the four index bytes copied to offsets 10..13, which makes a
        // 14-byte frame.
        byte[] realIdxByte = ByteUtils.intToBytes2(realIdx);

        //查询密钥
        commBuf[0] = (byte) 0x9F;       //cmd
        commBuf[1] = 0x00;              //保留字段
        commBuf[2] = 0x00;              //保留字段
        commBuf[3] = 0x00;              //保留字段
        commBuf[4] = 0x01;              //数据块个数
        commBuf[5] = 0x08;              //长度
        commBuf[6] = 0x00;              //长度
        commBuf[7] = 0x00;              //keyinfo1
        commBuf[8] = 0x00;              //保留字段
        commBuf[9] = (byte) (wKeyType == null ? 0x00 : 0x01);     //keyinfo4
        System.arraycopy(realIdxByte, 0, commBuf, 10, 4);
        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, 14));
        if (ret != 0) {
            LogUtils.debug("send data err: {}", ret);
            return false;
        }

        ret = mPinPadFrame.receiveFrameData(recvBuf, 1000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("writeMasterKey返回数据:{}", ByteUtils.byteArray2HexString(bytes));
            // Only status byte 0x00 means the key exists.
            if (bytes[0] == 0x00) {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用主密钥加密数据
     * @param mKeyIdx 主密钥索引
     * @param algType 密钥算法类型
     * @param mKeyMode 加密模式,参考接口定义说明
     * @param mKeyIV IV向量值,8字节
     * @param srcData 需要加密的数据
     * @return 加密后的数据
     */
    @Override
    public byte[] calcByMasterKey(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData) {
        // A null work key type makes encryptByKey use the master slot itself and send 0 in the
        // key-type byte. The null and range checks are left to encryptByKey.
        return encryptByKey(mKeyIdx, null, algType, mKeyMode, mKeyIV, srcData);
    }


    /**
     * 使用工作密钥加密数据
     * @param mKeyIdx 主密钥索引
     * @param wKeyType 工作密钥类型,详见{@link WorkKeyTypeEnum}
     * @param algType 加密算法类型
     * @param mKeyMode 加密模式,参考接口定义说明
     * @param mKeyIV IV向量值,8字节
     * @param srcData 需要加密的数据
     * @return 加密后的数据
     */
    @Override
    public byte[] calcByWorkKey(int mKeyIdx, WorkKeyTypeEnum wKeyType, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData) {

        // Unlike calcByMasterKey, this method refuses a null work key type, because null would
        // select the master key.
        if (srcData == null || wKeyType == null || mKeyMode == null) {
            LogUtils.debug("parameter is null");
            return null;
        }

        return encryptByKey(mKeyIdx, wKeyType, algType, mKeyMode, mKeyIV, srcData);

    }

    /**
     * Pads the data and builds one encrypt command for either the master slot or a derived work
     * key slot. It returns the device output cut to the padded length. calcByMasterKey and
     * calcByWorkKey both use it.
     */
    private byte[] encryptByKey(int mKeyIdx, WorkKeyTypeEnum wKeyType, ExtPinPadKeyAlgTypeEnum algType,
                                ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData) {
        byte[] commBuf;
        byte[] recvBuf;

        int realIdx;
        int buf_len, data_len;
        int len = 3;

        if (mKeyIdx > MASTER_KEY_MAX_IDX || mKeyIdx < 0) {
            LogUtils.debug("mKeyIdx err {}", mKeyIdx);
            return null;
        }

        if (srcData == null || mKeyMode == null) {
            LogUtils.debug("parameter is null");
            return null;
        }

        // Data is zero-padded to the block size: 20 bytes become 32 for AES and 24 for DES, and
        // empty data stays at 0 bytes. Any algType other than AES, null included, follows the
        // 8-byte rule.
        if (algType == ExtPinPadKeyAlgTypeEnum.AES) {
            data_len = ((srcData.length + 15) / 16) * 16;   //AES 16的倍数
        } else {
            data_len = ((srcData.length + 7) / 8) * 8;      //DES 8的倍数
        }
        byte[] srcInit = new byte[data_len];
        System.arraycopy(srcData, 0, srcInit, 0, srcData.length);
        LogUtils.debug("desEncryptByKey srcData:{}", ByteUtils.byteArray2HexString(srcInit));
        // The 32 spare bytes cover the four header bytes, the two length bytes, the IV length byte
        // and an IV of up to 16 bytes. The receive buffer uses the same size.
        buf_len = srcInit.length + 32;
        commBuf = new byte[buf_len];

        //根据类型计算工作密钥实际索引
        if (wKeyType != null) {
            // A negative slot, from a refused type or index, ends the call with null.
            realIdx = getWorkIdxByMasterIdx(mKeyIdx, wKeyType, true);
            LogUtils.debug("{} realIdx:{}", wKeyType, realIdx);
            if (realIdx < 0) {
                return null;
            }
        } else {
            realIdx = mKeyIdx;
        }

        //数据加密
        if (algType == ExtPinPadKeyAlgTypeEnum.AES) {            //AES
            commBuf[0] = ExternalConstant.CMD_EXTEND_AES_ENCRYPT_K110S;
            // AES accepts only a 16 byte IV or none.
            if (mKeyIV != null && mKeyIV.length != 16) {
                LogUtils.error("iv length error");
                return null;
            }
        } else {
            // DES and SM4 share the DES command, and no IV length check is made on this path.
            commBuf[0] = ExternalConstant.CMD_EXTEND_DES_ENCRYPT_K110S;
        }
        // Byte 1 is 1 when a work key slot is addressed and 0 for a master slot; byte 2 is the
        // slot number.
        commBuf[1] = (byte) (wKeyType == null ? 0x00 : 0x01);
        commBuf[2] = (byte) realIdx;

        // ECB writes mode 0 and drops the IV; CBC writes mode 1 and keeps it. Any other mode
        // leaves len at 3, so the length field starts at byte 3 and no mode byte is sent.
        switch (mKeyMode) {
            case ECB:
                commBuf[3] = 0x00;
                mKeyIV = null;
                len += 1;
                break;
            case CBC:
                commBuf[3] = 0x01;
                len += 1;
                break;
        }
        // The length field carries the padded length, not the caller's length, as two bytes from
        // short2ByteArrayHigh.
        byte[] bytes = ByteUtils.short2ByteArrayHigh((short) srcInit.length);

        //长度
        commBuf[len++] = bytes[0];
        commBuf[len++] = bytes[1];

        // A missing IV is sent as IV length 0 with no IV bytes. Example: ECB AES on 32 bytes gives
        // 4 header bytes, 2 length bytes, 1 zero byte and the data, a 39-byte frame.
        if (mKeyIV == null) {
            commBuf[len++] = 0x00;
        } else {
            commBuf[len++] = (byte) mKeyIV.length;
            System.arraycopy(mKeyIV, 0, commBuf, len, mKeyIV.length);
            len += mKeyIV.length;
        }

        System.arraycopy(srcInit, 0, commBuf, len, srcInit.length);
        len += srcInit.length;

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));

        if (ret != 0) {
            LogUtils.debug("desEncryptByKey err {}", ret);
            return null;
        }
        recvBuf = new byte[buf_len];
        // Waits up to 3000 ms, longer than the key-loading commands wait.
        ret = mPinPadFrame.receiveFrameData(recvBuf, 3000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes1 = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("加密返回数据:{}", ByteUtils.byteArray2HexString(bytes1));
            // Status 0x00 is followed by the output. Exactly the padded length is copied from
            // offset 1, and recvBuf is large enough for that copy whatever the reply length.
            if (bytes1[0] == 0x00) {
                byte[] out = new byte[srcInit.length];
                System.arraycopy(recvBuf, 1, out, 0, out.length);
                return out;
            }
        }
        return null;
    }

    /**
     * Mirrors encryptByKey with one extra byte. It decrypts under tKekIndex, or under that index's
     * work key slot, and sends mKeyIdx in byte 3.
     */
    private byte[] decryptByKey(int tKekIndex, int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, WorkKeyTypeEnum wKeyType,
                                ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData) {
        byte[] commBuf;
        int realIdx;
        int buf_len, data_len;
        // len starts at 4 because byte 3 holds mKeyIdx, so the mode byte sits at 4 instead of 3.
        int len = 4;

        // Only tKekIndex is range checked; mKeyIdx is sent as a byte without a check here.
        if (tKekIndex > MASTER_KEY_MAX_IDX || tKekIndex < 0) {
            LogUtils.debug("mKeyIdx err {}", tKekIndex);
            return null;
        }

        if (srcData == null || mKeyMode == null) {
            LogUtils.debug("parameter is null");
            return null;
        }

        if (algType == ExtPinPadKeyAlgTypeEnum.AES) {
            data_len = ((srcData.length + 15) / 16) * 16;   //AES 16的倍数
        } else {
            data_len = ((srcData.length + 7) / 8) * 8;      //DES 8的倍数
        }
        byte[] srcInit = new byte[data_len];
        System.arraycopy(srcData, 0, srcInit, 0, srcData.length);
        LogUtils.debug("desEncryptByKey srcData:{}", ByteUtils.byteArray2HexString(srcInit));

        buf_len = srcInit.length + 32;
        commBuf = new byte[buf_len];

        //根据类型计算工作密钥实际索引
        if (wKeyType != null) {
            // With a work key type the slot is derived from tKekIndex, not from mKeyIdx.
            realIdx = getWorkIdxByMasterIdx(tKekIndex, wKeyType, true);
            LogUtils.debug("{} realIdx:{}", wKeyType, realIdx);
            if (realIdx < 0) {
                return null;
            }
        } else {
            realIdx = tKekIndex;
        }

        //数据解密
        if (algType == ExtPinPadKeyAlgTypeEnum.AES) {        //AES
            commBuf[0] = ExternalConstant.CMD_EXTEND_AES_DECRYPT_K110S;
            if (mKeyIV != null && mKeyIV.length != 16) {
                LogUtils.error("iv length error");
                return null;
            }
        } else {
            commBuf[0] = ExternalConstant.CMD_EXTEND_DES_DECRYPT_K110S;
        }
        commBuf[1] = (byte) (wKeyType == null ? 0x00 : 0x01);
        commBuf[2] = (byte) realIdx;
        commBuf[3] = (byte) mKeyIdx;

        // Mode handling matches encryptByKey one byte later: ECB writes 0 at byte 4 and drops the
        // IV, and CBC writes 1.
        switch (mKeyMode) {
            case ECB:
                commBuf[4] = 0x00;
                mKeyIV = null;
                len += 1;
                break;
            case CBC:
                commBuf[4] = 0x01;
                len += 1;
                break;
        }
        byte[] bytes = ByteUtils.short2ByteArrayHigh((short) srcInit.length);

        //长度
        commBuf[len++] = bytes[0];
        commBuf[len++] = bytes[1];

        // Example: CBC DES with an 8-byte IV on 16 bytes of cipher gives 5 header bytes, 2 length
        // bytes, the IV length 8, the IV and the data, a 32-byte frame.
        if (mKeyIV == null) {
            commBuf[len++] = 0x00;
        } else {
            commBuf[len++] = (byte) mKeyIV.length;
            System.arraycopy(mKeyIV, 0, commBuf, len, mKeyIV.length);
            len += mKeyIV.length;
        }

        System.arraycopy(srcInit, 0, commBuf, len, srcInit.length);
        len += srcInit.length;

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));

        if (ret != 0) {
            LogUtils.debug("desEncryptByKey err {}", ret);
            return null;
        }
        byte[] recvBuf = new byte[buf_len];
        ret = mPinPadFrame.receiveFrameData(recvBuf, 3000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes1 = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("加密返回数据:{}", ByteUtils.byteArray2HexString(bytes1));
            if (bytes1[0] == 0x00) {
                // The plaintext comes back at offset 1 and is cut to the padded length.
                byte[] out = new byte[srcInit.length];
                System.arraycopy(recvBuf, 1, out, 0, out.length);
                return out;
            }
        }
        return null;

    }


    /**
     * 计算MAC
     * @param mKeyIdx       主密钥index
     * @param macAlgMode    算法模式,见接口定义说明
     * @param mKeyMode      加密模式,见接口定义说明
     * @param mKeyIV        IV向量值,8字节
     * @param srcData       需要计算MAC的数据
     * @return MAC值
     */
    @Override
    public byte[] calcMac(int mKeyIdx, MacAlgorithmModeEnum macAlgMode, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData) {
        LogUtils.debug("calcMac mKeyIdx:{} macAlgMode:{}", mKeyIdx, macAlgMode);
        // macAlgMode and srcData must be non-null. mKeyIdx is not range checked here; the slot
        // check below does that job.
        if (macAlgMode == null || srcData == null) {
            LogUtils.error("parameter is null");
            return null;
        }

        // Only CBC is refused. ECB or a null mode continues, and the mode is not sent to the
        // device.
        if (mKeyMode == ExtPinPadCipherModeEnum.CBC) {
            LogUtils.error("So far don't support CBC");
            return null;
        }

        //密钥机制,需要数据8位对齐
        int data_len = ((srcData.length + 7) / 8) * 8;   //DES 8的倍数
        // Data is zero-padded to 8 bytes whatever the key algorithm, so 13 bytes become 16.
        byte[] srcInit = new byte[data_len];
        System.arraycopy(srcData, 0, srcInit, 0, srcData.length);
        LogUtils.debug("calcMac srcData:{}", ByteUtils.byteArray2HexString(srcInit));
        byte[] commBuf = new byte[srcInit.length + 32];

        //根据类型计算工作密钥实际索引
        int realIdx = getWorkIdxByMasterIdx(mKeyIdx, WorkKeyTypeEnum.MACKEY, true);
        // The MAC key sits at mKeyIdx*4. A master index of -1 gives -4 and 64 gives a refused
        // slot, so only 0..63 go on.
        LogUtils.debug("MACKEY realIdx:{}", realIdx);
        if (realIdx < 0) {
            return null;
        }

        commBuf[0] = ExternalConstant.CMD_EXTEND_CALC_MAC;
        commBuf[1] = (byte) realIdx;

        // Device codes: CBC is 0 and X919 is 1. Every other MAC mode ends with null before
        // anything is sent.
        switch (macAlgMode) {
            case CBC:
                commBuf[2] = 0x00;
                break;
            case X919:
                commBuf[2] = 0x01;
                break;
            default:
                LogUtils.error("{} don't support", macAlgMode);
                return null;
        }
        //不使用IV
        commBuf[3] = 0x00;

        //长度
        byte[] len_ = ByteUtils.short2ByteArrayHigh((short) srcInit.length);
        commBuf[4] = len_[0];
        commBuf[5] = len_[1];
        //SM4 UNIT TYPE // 0x00 bit64 0x01 bit32
        commBuf[6] = 0x00;

        // The data starts at byte 7, after the command, slot, mode, IV flag, two length bytes and
        // the SM4 unit byte. The frame is 7 plus the padded length.
        System.arraycopy(srcInit, 0, commBuf, 7, srcInit.length);

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, 7 + srcInit.length));
        if (ret != 0) {
            LogUtils.debug("dukptGetKsn err {}", ret);
            return null;
        }

        byte[] recvBuf = new byte[32];
        ret = mPinPadFrame.receiveFrameData(recvBuf, 3000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("计算MAC返回数据:{}", ByteUtils.byteArray2HexString(bytes));
            if (bytes[0] == 0x00) {
                // The MAC is taken as 8 bytes from offset 1 whatever the reply length. recvBuf is
                // 32 bytes, so the copy stays in range.
                byte[] out = new byte[8];
                System.arraycopy(recvBuf, 1, out, 0, out.length);
                return out;
            }
        }
        return null;
    }


    /**
     * 输入PIN
     * @param mKeyIdx       主密钥索引
     * @param algType       密钥算法类型
     * @param pinAlgMode    PIN计算算法模式,见接口定义说明
     * @param minLen        最小输入长度
     * @param maxLen        最大输入长度
     * @param cardNo        卡号
     * @param timeout       超时时间
     * @param listener      输入PIN结果监听
     */
    @Override
    public int inputPin(final int mKeyIdx, final ExtPinPadKeyAlgTypeEnum algType, final PinAlgorithmModeEnum pinAlgMode,
                         final int minLen, final int maxLen, final String cardNo, final int timeout,
                         final OnExtPinPadInputPinListener listener) {
        // Sends the PIN command once and returns the send result. The PIN block arrives later
        // through frameListener, which is handed to sendFrameData.
        LogUtils.debug("inputPin-- mKeyIdx:{} cardNumber:{}", mKeyIdx, cardNo);
        if (listener == null) {
            LogUtils.error("listener is null");
            return -2;
        }
        byte[] commBuf = new byte[128];

        // Result mapping: a non-zero framer code is passed on. Status 0x00 with more data gives 0
        // and the bytes from index 2 on; status 0x00 alone gives -7003; any other status gives
        // -7011.
        final OnFrameListener frameListener = new OnFrameListener() {
            @Override
            public void onCommResult(int ret, byte[] recvData) {
                LogUtils.debug("onCommResult retCode:{} data:{}", ret, ByteUtils.byteArray2HexString(recvData));
                if (ret != 0){
                    listener.onInputPinResult(ret, null);
                    return;
                }

                // With a zero code and no data, the listener is not called at all.
                if (recvData != null) {
                    switch (recvData[0]) {
                        case 0x00:
                            LogUtils.debug("PinPad_Input OK");
                            if (recvData.length == 1){
                                LogUtils.debug("PinPad_No_Pin_Input");
                                listener.onInputPinResult(-7003, null);
                            } else {
                                // Byte 1 is skipped. A reply of 00, one more byte and 8 PIN bytes
                                // hands those 8 bytes on, and a two-byte reply yields an empty
                                // array.
                                listener.onInputPinResult(0, Arrays.copyOfRange(recvData, 2, recvData.length));
                            }
                            break;
                        default: {
                            LogUtils.debug("PinPad_ Other");
                            listener.onInputPinResult(-7011, null);
                            break;
                        }
                    }
                }
            }
        };

        //验证参数
        if (mKeyIdx > MASTER_KEY_MAX_IDX || mKeyIdx < 0 ) {
            // Validation failures both call the listener with -2 and return -2, so a caller
            // watching either one sees the error.
            LogUtils.debug("mKeyIdx err {}", mKeyIdx);
            listener.onInputPinResult(-2, null);
            return -2;
        }

        // The PIN length must satisfy 4 <= minLen <= maxLen <= 12. The timeout must be
        // non-negative and the card number non-empty.
        if (minLen > maxLen || minLen < 4 || maxLen > 12 || timeout < 0 || TextUtils.isEmpty(cardNo)) {
            LogUtils.error("param error");
            listener.onInputPinResult(-2, null);
            return -2;
        }

        //根据类型计算工作密钥实际索引
        int realIdx = getWorkIdxByMasterIdx(mKeyIdx, WorkKeyTypeEnum.PINKEY, true);
        // The PIN key slot is mKeyIdx*4+1, so master 2 uses slot 9.
        LogUtils.debug("CMD_PIN_MODE TMK {}, TPK realIdx {}", mKeyIdx, realIdx);
        if (realIdx < 0) {
            listener.onInputPinResult(-2, null);
            return -2;
        }
        Arrays.fill(commBuf, (byte) 0x00);

        commBuf[0] = ExternalConstant.CMD_EXTEND_INPUT_PIN;
        // DES maps to 0 and SM4 to 3; AES and any other constant map to 4.
        switch (algType) {
            case DES:
                commBuf[1] = 0x00;
                break;
            case SM4:
                commBuf[1] = 0x03;
                break;
            default:
                commBuf[1] = 0x04;
                break;
        }

        // The format byte is the constant's ordinal, so reordering PinAlgorithmModeEnum changes
        // what the device receives.
        commBuf[2] = (byte)pinAlgMode.ordinal();
        commBuf[3] = (byte) realIdx;
        commBuf[4] = (byte) minLen;
        commBuf[5] = (byte) maxLen;
        // The sizes and timeout are cast to one byte, keeping the low 8 bits; a timeout of 300 is
        // sent as 44.
        commBuf[6] = (byte) timeout;

        commBuf[7] = 0x01;
        commBuf[8] = 0x01;
        // Two fixed 0x01 bytes sit at 7 and 8. The card number follows as UTF-8 bytes after a
        // length byte at 9, so a 16-digit number makes a 26-byte frame.
        byte[] bytes = cardNo.getBytes(StandardCharsets.UTF_8);
        commBuf[9] = (byte) bytes.length;
        System.arraycopy(bytes, 0, commBuf, 10, bytes.length);

        int len = 10 + bytes.length;
        // The caller gets this send result. The PIN outcome is delivered to frameListener instead.
        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len), timeout, frameListener);

        LogUtils.debug("sendFrameData {}", ret);
        return ret;
    }

    /**
     * 返回pin pad主界面, 放着pinpad字样界面
     */
    @Override
    public void backToMainScreen() {
        // Sends a frame with no payload, then cancels the framer. The offline PIN listener uses
        // this to reset the pad after an error.
        int ret = mPinPadFrame.sendFrameData((byte) 19, (byte) -116, null, null, 1);
        LogUtils.debug("CMD_CANCEL {}", ret);
        mPinPadFrame.cancel();
    }

    /**
     * 获取外置密码键盘SN号
     */
    @Override
    public String extPinPadGetSn() {
        // Requests the serial number with the single byte 0x04. An ack must come within 200 ms
        // before the reply is read for up to 1000 ms.
        byte[] commBuf = new byte[16];
        byte[] recvBuf = new byte[64];
        String serial = null;

        commBuf[0] = 0x04;
        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(commBuf, 1));
        if (ret != 0) {
            LogUtils.debug("extPinPadChangeMode err {}", ret);
            // A failed send or ack gives an empty string, while no reply at all gives null.
            return "";
        }

        ret = mPinPadFrame.receiveAckFrame(200);
        if (ret != 0) {
            LogUtils.debug("Ack err ");
            return "";
        }

        ret = mPinPadFrame.receiveFrameData(recvBuf, 1000);
        LogUtils.debug("ret：{}", ret);
        if (ret > 0) {
            byte[] bytes = new byte[ret];
            System.arraycopy(recvBuf, 0, bytes, 0, ret);
            LogUtils.debug("extPinPadChangeMode response data:{}", ByteUtils.byteArray2HexString(bytes));
            // The serial is the 11 bytes at offsets 2..12, decoded with the platform charset.
            // recvBuf is 64 bytes, so a short reply leaves zero bytes in that range rather than
            // failing.
            serial = new String(Arrays.copyOfRange(recvBuf, 2, 13));
        }

        return serial;
    }

    /**
     * 在PIN PAD上显示信息
     * @param lineNo                    显示行号
     * @param columnNo                  显示列号
     * @param isClear                   是否清屏
     * @param lcdDisplayModeEnum        显示模式
     * @param lcdAlignEnum              显示位置
     * @param content                   显示内容
     * @return  0: 表示成功
     *          -1: 表示失败
     *          -2： 表示参数错误
     */
    @Override
    public int lcdShowText(int lineNo, int columnNo, boolean isClear, LcdDisplayModeEnum lcdDisplayModeEnum, LcdAlignEnum lcdAlignEnum, byte[] content) {

        byte[] commBuf = new byte[128];

        //check the param
        if (lineNo < 1 || content == null) {
            // lineNo is 1-based and must be at least 1; columnNo is not checked.
            return -2;
        }

        commBuf[0] = ExternalConstant.CMD_EXTEND_LCD_SHOW_TEXT;
        commBuf[1] = (byte) (lineNo - 1);
        commBuf[2] = (byte) columnNo;

        //display mode
        boolean setReverse = (lcdDisplayModeEnum == null || lcdDisplayModeEnum == LcdDisplayModeEnum.POSITIVE ? false : true);
        // A null or POSITIVE display mode counts as not reversed; any other mode selects reverse.
        int align = 0;
        // Align codes: LEFT is 4, RIGHT is 16 and any other value is 8, each plus 1 when reversed.
        // A reversed right alignment therefore sends 17.
        switch (lcdAlignEnum) {
            case LEFT:
                align = setReverse ? 5 : 4;
                break;
            case RIGHT:
                align = setReverse ? 17 : 16;
                break;
            default:
                align = setReverse ? 9 : 8;
                break;
        }

        commBuf[3] = (byte) align;

        //清屏
        if (isClear) {
            commBuf[4] = 1;
        } else {
            commBuf[4] = 0;
        }

        //显示内容
        int i = 0;
        int index = 5;
        // The content is copied raw after the clear flag and ended with a zero byte. Two content
        // bytes give a frame of 5 + 2 + 1 = 8 bytes.
        for (i = 0; i < content.length; i++) {
            commBuf[index++] = content[i];
        }
        commBuf[index++] = 0;

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(commBuf, index));

        if (ret != 0) {
            LogUtils.debug("pinPadDisp err {}", ret);
            return -1;
        }

        // Success is decided by the ack alone within 500 ms; no reply frame is read. After a good
        // ack the method returns that ack result, 0.
        ret = mPinPadFrame.receiveAckFrame(500);
        if (ret != 0) {
            LogUtils.debug("Ack err ");
            return -1;
        }

        mCommInterface.commClearBuffer();
        mCommInterface.commClose();

        return ret;
    }

    /**
     *
     * @param x 横坐标
     * @param y 纵坐标
     * @param width 图片宽
     * @param height 图片高
     * @param path 图片路径
     * @return  0: 表示成功
     *          -1: 表示失败
     *          -2： 表示参数错误
     */
    @Override
    public int lcdShowImage(int x, int y, int width, int height, String path) {
        byte[] commBuf = new byte[128 * 2];
        byte[] recvBuf = new byte[16];

        //check the param
        if (x < 0 || y < 0  || width < 0 || height < 0 || TextUtils.isEmpty(path)) {
            // All four numbers must be non-negative and the path must be non-empty.
            return -2;
        }
        commBuf[0] = ExternalConstant.CMD_EXTEND_LCD_SHOW_IMAGE;
        // Each number becomes four bytes from intToBytes2, placed at offsets 1, 5, 9 and 13.
        byte[] xBytes = ByteUtils.intToBytes2(x);
        byte[] yBytes = ByteUtils.intToBytes2(y);
        byte[] byWidth = ByteUtils.intToBytes2(width);
        byte[] byHeight = ByteUtils.intToBytes2(height);

        System.arraycopy(xBytes, 0, commBuf, 1, 4);
        System.arraycopy(yBytes, 0, commBuf, 5, 4);
        System.arraycopy(byWidth, 0, commBuf, 9, 4);
        System.arraycopy(byHeight, 0, commBuf, 13, 4);

        // The path bytes use the platform charset, start at offset 17 and end with a zero byte,
        // inside a 256-byte buffer.
        byte[] bytes = path.getBytes();
        System.arraycopy(bytes, 0, commBuf, 17, bytes.length);

        commBuf[17 + bytes.length] = 0;
        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(commBuf, 18 + bytes.length));
        if (ret != 0) {
            LogUtils.debug("pinPadDisp err {}", ret);
            return -1;
        }

        // An ack is needed within 3000 ms, then the result frame within 10000 ms.
        ret = mPinPadFrame.receiveAckFrame(3000);
        if (ret != 0) {
            LogUtils.debug("Ack err ");
            return -1;
        }
        ret = mPinPadFrame.receiveFrameData(recvBuf, 10000);
        LogUtils.debug("接收数据：{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if(ret > 0) {
            byte[] getResult = new byte[ret];
            System.arraycopy(recvBuf,0,getResult,0,ret);
            LogUtils.debug("showImage return data:{}", ByteUtils.byteArray2HexString(getResult));
            // Here the status is byte 1 of the reply, not byte 0.
            return getResult[1] == 0x00 ? 0 : -1;
        }
        LogUtils.error("receive data error");
        return ret;
    }

    /**
     * 清屏
     */
    @Override
    public void lcdClean() {
        // Reports nothing to the caller. Send and ack failures are only logged, and the port is
        // cleared and closed in every case.
        byte[] commBuf = new byte[128];
        int ret;

        commBuf[0] = ExternalConstant.CMD_EXTEND_LCD_CLEAR;
        commBuf[1] = (byte) 0xFF;
        ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(commBuf, 2));
        if (ret != 0) {
            LogUtils.debug("pinPadDisp err {}", ret);
        }

        ret = mPinPadFrame.receiveAckFrame(500);
        LogUtils.debug("receive ack ret:{}", ret);
        if (ret != 0) {
            LogUtils.debug("Ack err ");
        }

        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
    }

    /**
     * 控制灯光
     */
    @Override
    public synchronized int setLedLight(boolean led1, boolean led2, boolean led3, boolean led4) {
        // Only this method and beep are synchronized, so they exclude each other on one instance
        // but not the other commands.
        byte[] commBuf = new byte[128];
        byte[] commBuf1 = new byte[16];
        int ret;

        // Frame layout: the command, then one byte per LED, 1 for on and 0 for off, 5 bytes in
        // all.
        commBuf[0] = ExternalConstant.CMD_EXTEND_CONTROL_LED;
        commBuf[1] = (byte) (led1 ? 1 : 0);
        commBuf[2] = (byte) (led2 ? 1 : 0);
        commBuf[3] = (byte) (led3 ? 1 : 0);
        commBuf[4] = (byte) (led4 ? 1 : 0);
        ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(commBuf, 5));
        if (ret != 0) {
            LogUtils.debug("setLed err {}", ret);
            return -1;
        }
        // Any reply with a positive length counts as success; its content is only logged.
        ret = mPinPadFrame.receiveFrameData(commBuf1, 500);
        LogUtils.debug("ret：{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = new byte[ret];
            System.arraycopy(commBuf1, 0, bytes, 0, ret);
            LogUtils.debug("setLed response data:{}", ByteUtils.byteArray2HexString(bytes));
            return 0;
        }
        return ret;
    }

    /**
     * 外置PINPAD蜂鸣
     * @param on 开
     */
    @Override
    public synchronized void beep(boolean on) {
        // Uses different header arguments (21, -36) from the display commands. The payload is
        // seven bytes with fixed leading bytes.
        byte[] buff = new byte[128];
        int ret;

        buff[0] = 1;    //格式版本号
        buff[1] = (byte)0x10;
        buff[2] = (byte)0x10;
        buff[3] = (byte)0x12;   //蜂鸣
        //长度
        buff[4] = (byte)0x01;   //长度
        buff[5] = (byte)0x01;   //长度
        // The last byte is 0x21 for on and 0x22 for off.
        if (on) {
            buff[6] = (byte)0x21;  //开
        } else {
            buff[6] = (byte)0x22;  //关
        }
        // Failures are only logged. The method still waits up to 500 ms each for the ack and a
        // reply frame, then clears and closes the port.
        ret = mPinPadFrame.sendFrameData((byte) 21, (byte) -36, Arrays.copyOf(buff, 7));
        if (ret != 0) {
            LogUtils.debug("pinPadDisp err {}", ret);
        }
        ret = mPinPadFrame.receiveAckFrame(500);
        LogUtils.debug("receive ack ret:{}", ret);
        if (ret != 0) {
            LogUtils.debug("Ack err ");
        }

        byte[] recvBuf = new byte[16];
        ret = mPinPadFrame.receiveFrameData(recvBuf, 500);
        LogUtils.debug("ret：{}", ret);
        if (ret > 0) {
            byte[] bytes = new byte[ret];
            System.arraycopy(recvBuf, 0, bytes, 0, ret);
            LogUtils.debug("setLed response data:{}", ByteUtils.byteArray2HexString(bytes));
        }
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
    }

    /**
     * get EXTP info
     * @return  版本号
     */
    @Override
    public ExtPinPadInfoEntity getExtPinPadInfo() {
        // Device info request on the same header as beep, with a zero-length body.
        byte[] buff = new byte[128];
        int ret;

        buff[0] = 1;    //格式版本号
        buff[1] = (byte)0x10;
        buff[2] = (byte)0x10;
        buff[3] = (byte)0x18;   //获取设备信息
        buff[4] = (byte)0x00;   //长度
        ret = mPinPadFrame.sendFrameData((byte) 21, (byte) -36, Arrays.copyOf(buff, 5));
        if (ret != 0) {
            LogUtils.debug("pinPadDisp err {}", ret);
        }
        // Send and ack failures are only logged; the reply is awaited for up to 10000 ms either
        // way.
        ret = mPinPadFrame.receiveAckFrame(500);
        LogUtils.debug("receive ack ret:{}", ret);
        if (ret != 0) {
            LogUtils.debug("Ack err ");
        }

        byte[] recvBuf = new byte[128];
        ret = mPinPadFrame.receiveFrameData(recvBuf, 10000);
        LogUtils.debug("ret：{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = new byte[ret];
            System.arraycopy(recvBuf, 0, bytes, 0, ret);
            LogUtils.debug("DeviceInfo response data:{}", ByteUtils.byteArray2HexString(bytes));
            // The first four reply bytes are skipped. No reply, or a reply of four bytes or fewer,
            // gives null.
            if (ret > 4){
                // The remaining bytes are parsed as tag, length and value entries by parseTlvData.
                byte[] newData = Arrays.copyOfRange(bytes, 4, ret);
                //解析 tlv 格式数据
                Map<Byte, String> map = parseTlvData(newData);
                for (Byte key : map.keySet()) {
                    String value = map.get(key);
                    LogUtils.debug("key:{} value:{}", ByteUtils.byteArray2HexString(new byte[]{key}), value);
                }

                // Tags 0, 1, 3 and 6 fill the boot, core, app and hardware versions. A tag missing
                // from the reply leaves that field null.
                ExtPinPadInfoEntity extPadInfo = new ExtPinPadInfoEntity();
                extPadInfo.setBootVersion(map.get((byte) 0));
                extPadInfo.setCoreVersion(map.get((byte) 1));
                extPadInfo.setAppVersion(map.get((byte) 3));
                extPadInfo.setHardwareVersion(map.get((byte) 6));
                return extPadInfo;
            }
        }
        return null;
    }

    /**
     * 在PIN PAD上显示请输入金额，用户输入完成后，获取输入结果
     *
     * @param lineNo   显示行号
     * @param beginX   起始显示位置
     * @param dispMode display mode
     * @param align    对齐方式
     * @param timeout  等待超时时间
     * @return 返回输入的金额字符串
     */
    @Override
    public String inputAmount(int lineNo, int beginX, LcdDisplayModeEnum dispMode, LcdAlignEnum align, int timeout) {
        // Synchronous amount entry: sends one command and blocks for up to timeout seconds for the
        // keyed amount.
        byte[] buff = new byte[128];
        int ret;

        // timeout is not checked here; whatever value is given is multiplied by 1000 for the wait.
        if (lineNo < 1 || beginX < 0) {
            LogUtils.error("Parameter invalid");
            return "";
        }

        buff[0] = (byte) 0xB2;
        // The line is 1-based and sent as line - 1; beginX goes in byte 2.
        buff[1] = (byte) (lineNo - 1);
        buff[2] = (byte) beginX;

        //金额范围：最小值、最大值
        String min = "000000000000";
        // Both bounds are hex strings converted by hexString2ByteArray and placed right after byte
        // 2, minimum first. The align byte follows them.
        String max = "999999999999";
        byte[] minByte = ByteUtils.hexString2ByteArray(min);
        byte[] maxByte = ByteUtils.hexString2ByteArray(max);
        System.arraycopy(minByte, 0, buff, 3, minByte.length);
        System.arraycopy(maxByte, 0, buff, 3 + minByte.length, maxByte.length);

        //display mode
        boolean setReverse = (dispMode == null || dispMode == LcdDisplayModeEnum.POSITIVE ? false : true);
        // Uses the same reverse and alignment codes as lcdShowText.
        int new_align = 0;
        switch (align) {
            case LEFT:
                new_align = setReverse ? 5 : 4;
                break;
            case RIGHT:
                new_align = setReverse ? 17 : 16;
                break;
            default:
                new_align = setReverse ? 9 : 8;
                break;
        }
        buff[3 + maxByte.length + minByte.length] = (byte) new_align;
        int length = 3 + maxByte.length + minByte.length + 1;

        ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(buff, length));
        if (ret != 0) {
            LogUtils.debug("inputAmount err {}", ret);
            return "";
        }

        byte[] recvBuf = new byte[16];
        // timeout is in seconds, so 30 waits 30000 ms.
        ret = mPinPadFrame.receiveFrameData(recvBuf, timeout * 1000);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = new byte[ret];
            System.arraycopy(recvBuf, 0, bytes, 0, ret);
            LogUtils.debug("amount:{}", ByteUtils.byteArray2HexString(bytes));
            // All received bytes are returned as a hex string with nothing stripped; failures give
            // an empty string.
            return ByteUtils.byteArray2HexString(bytes);
        }
        LogUtils.error("receive data error");
        return "";
    }

    /**
     * 在PIN PAD上显示请输入金额，用户输入完成后，获取输入结果 异步
     *
     * @param line         显示行号
     * @param decimalDigit 小数位
     * @param alignEnum    对齐方式
     * @param timeout      超时时间
     * @param listener     结果监听
     */
    @Override
    public void inputAmount(final int line, final int decimalDigit, final LcdAlignEnum alignEnum, final int timeout,
                            final OnExtPinPadInputAmountListener listener) {
        // Asynchronous variant. A null listener returns at once; otherwise the work runs on an
        // ExecutorFactory worker, and each path there ends in one listener call.
        LogUtils.debug("inputAmount line:{} decimalDigit:{} timeout:{}", line, decimalDigit, timeout);
        if (listener == null){
            LogUtils.error("OnExtPinPadInputAmountListener is null");
            return;
        }
        ExecutorFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] buff = new byte[128];
                int ret;

                // These checks run on the worker, so bad arguments are reported through the
                // listener with -2 rather than as a return value.
                if (line < 1 || decimalDigit < 0 || timeout < 0) {
                    LogUtils.error("Parameter invalid");
                    listener.onInputAmountResult(-2, "");
                    return;
                }

                buff[0] = (byte) 0xB2;
                buff[1] = (byte) (line - 1);
                // Byte 2 carries decimalDigit here, where the synchronous variant sends beginX.
                buff[2] = (byte) decimalDigit;

                //金额范围：最小值、最大值
                String min = "000000000000";
                String max = "999999999999";
                byte[] minByte = ByteUtils.hexString2ByteArray(min);
                byte[] maxByte = ByteUtils.hexString2ByteArray(max);
                System.arraycopy(minByte, 0, buff, 3, minByte.length);
                System.arraycopy(maxByte, 0, buff, 3 + minByte.length, maxByte.length);

                // No display mode is taken here, so only the non-reversed codes 4, 16 and 8 are
                // used.
                int new_align = 0;
                switch (alignEnum) {
                    case LEFT:
                        new_align = 4;
                        break;
                    case RIGHT:
                        new_align = 16;
                        break;
                    default:
                        new_align = 8;
                        break;
                }

                buff[3 + maxByte.length + minByte.length] = (byte) new_align;
                int length = 3 + maxByte.length + minByte.length + 1;

                ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(buff, length));
                if (ret != 0) {
                    LogUtils.error("inputAmount sendData error:{}", ret);
                    // A failed send is reported as -4002.
                    listener.onInputAmountResult(-4002, "");
                    return;
                }

                byte[] recvBuf = new byte[16];
                ret = mPinPadFrame.receiveFrameData(recvBuf, timeout * 1000);
                mCommInterface.commClearBuffer();
                mCommInterface.commClose();
                if (ret > 0) {
                    byte[] bytes = new byte[ret];
                    System.arraycopy(recvBuf, 0, bytes, 0, ret);
                    LogUtils.debug("amount:{}", ByteUtils.byteArray2HexString(bytes));
                    listener.onInputAmountResult(0, ByteUtils.byteArray2HexString(bytes));
                } else {
                    LogUtils.error("receive data error:{}", ret);
                    // A receive code of -3 is passed on; 0 and other negative codes become -1.
                    if (ret == -3) {
                        listener.onInputAmountResult(-3, "");
                    } else {
                        listener.onInputAmountResult(-1, "");
                    }
                }
            }
        });
    }


    /**
     * 在PIN PAD上回显按键
     * @param keyCode 按键码
     * @param timeout 超时时间
     * @return 成功与否
     */
    @Override
    public int extPinPadKeyEcho(byte[] keyCode, int timeout) {
        // Sends the key codes to display and waits up to timeout seconds for one reply.
        byte[] buff = new byte[128];
        int ret;

        buff[0] = (byte) 0xB3;          //cmd
        buff[1] = (byte) keyCode.length;//len
        System.arraycopy(keyCode, 0, buff, 2, keyCode.length);  //按键码string

        ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(buff, 2 + keyCode.length));
        if (ret != 0) {
            LogUtils.debug("pinPadKeyCallBack err {}", ret);
            return -1;
        }

        byte[] recvBuf = new byte[16];
        ret = mPinPadFrame.receiveFrameData(recvBuf, timeout * 1000);
        LogUtils.debug("receive data ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = new byte[ret];
            System.arraycopy(recvBuf, 0, bytes, 0, ret);
            LogUtils.debug("key echo receive data:{}", ByteUtils.byteArray2HexString(bytes));
            // The first reply byte is returned as a signed int, so 0x05 gives 5 and 0xFF gives -1.
            // Non-positive receive results are returned unchanged.
            return recvBuf[0];
        }
        return ret;
    }

    /**
     * 在PIN PAD上回显按键 异步返回
     *
     * @param keyCode  按键码
     * @param timeout  超时时间
     * @param listener 结果监听
     */
    @Override
    public void extPinPadKeyEcho(final byte[] keyCode, final int timeout, final OnExtPinPadKeyEchoListener listener) {
        // Asynchronous variant. A null listener returns at once, and the rest runs on an
        // ExecutorFactory worker.
        LogUtils.debug("extPinPadKeyEcho keyCodes:{} timeout:{}", ByteUtils.byteArray2HexString(keyCode), timeout);
        if (listener == null){
            LogUtils.error("OnExtPinPadKeyEchoListener is null");
            return;
        }
        ExecutorFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Invalid input yields -2. The key value 0xFF is reported on every failure path.
                if (keyCode == null || keyCode.length == 0 || timeout < 0) {
                    listener.onKeyEchoResult(-2, (byte)0xFF);
                    return;
                }

                byte[] buff = new byte[128];
                int ret;

                buff[0] = (byte) 0xB3;          //cmd
                buff[1] = (byte) keyCode.length;//len
                System.arraycopy(keyCode, 0, buff, 2, keyCode.length);  //按键码string

                ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(buff, 2 + keyCode.length));
                if (ret != 0) {
                    LogUtils.debug("pinPadKeyCallBack err {}", ret);
                    listener.onKeyEchoResult(-4002, (byte)0xFF);
                    return;
                }

                byte[] recvBuf = new byte[16];
                ret = mPinPadFrame.receiveFrameData(recvBuf, timeout * 1000);
                LogUtils.debug("receive data ret:{}", ret);
                mCommInterface.commClearBuffer();
                mCommInterface.commClose();
                if (ret > 0) {
                    byte[] bytes = new byte[ret];
                    System.arraycopy(recvBuf, 0, bytes, 0, ret);
                    LogUtils.debug("key echo receive data:{}", ByteUtils.byteArray2HexString(bytes));
                    // Success reports code 0 with the first reply byte as the key.
                    listener.onKeyEchoResult(0, bytes[0]);
                } else {
                    // -3 is passed through; 0 and any other negative code become -1.
                    if (ret == -3){
                        listener.onKeyEchoResult(-3, (byte)0xFF);
                    } else {
                        listener.onKeyEchoResult(-1, (byte)0xFF);
                    }
                }
            }
        });
    }

    /**
     * change mode, enter bootloader
     *
     * @param mode 模式
     * @return info
     */
    @Override
    public int extPinPadChangeMode(boolean mode) {
        // Switches the pad's peripheral mode. An ack must come within 500 ms and a reply within
        // 3000 ms.
        byte[] commBuf = new byte[128];
        byte[] recvBuf = new byte[16];

        commBuf[0] = ExternalConstant.CMD_EXTEND_SET_PERIPHERAL_MODE;
        // true sends 0x03 and false sends 0x00.
        commBuf[1] = (byte) (mode ? 0x03 : 0x00);
        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -37, Arrays.copyOf(commBuf, 2));
        if (ret != 0) {
            LogUtils.debug("extPinPadChangeMode err {}", ret);
            return -1;
        }

        ret = mPinPadFrame.receiveAckFrame(500);
        if (ret != 0) {
            LogUtils.debug("Ack err ");
            return -1;
        }

        ret = mPinPadFrame.receiveFrameData(recvBuf, 3000);
        LogUtils.debug("ret：{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = new byte[ret];
            System.arraycopy(recvBuf, 0, bytes, 0, ret);
            LogUtils.debug("extPinPadChangeMode response data:{}", ByteUtils.byteArray2HexString(bytes));
            // The status sits at byte 1 of the reply.
            return recvBuf[1] == 0x00 ? 0 : -1;
        }
        return ret;
    }

    /**
     * 输入脱机pin
     * @param minLen 最小输入长度
     * @param maxLen 最大输入长度
     * @param timeout 超时时间
     * @param pinPadListener 监听
     */
    @Override
    public int inputOfflinePin(int minLen, int maxLen, int timeout, OnPinPadInputListener pinPadListener) {
        // Offline PIN entry uses two frames: first the random bytes, then the length request,
        // whose reply goes to frameListener.
        LogUtils.debug("External PinPad inputOfflinePin minLen:{} maxLen:{}", minLen, maxLen);

        // Only maxLen, timeout and the listener are checked; minLen is only logged and is not
        // sent.
        if (maxLen > 12 || timeout < 0 || pinPadListener == null) {
            LogUtils.error("param error");
            return -2;
        }

        // Eight random bytes from SecureRandom; nextInt(0xff) yields a value from 0 to 254 for
        // each byte.
        byte[] random = new byte[8];
        Random rand = new SecureRandom();
        for(int i = 0 ; i < 8; i++){
            random[i] = (byte)rand.nextInt(0xff);
        }

        // The listener captures random, so the EMV kernels get the same bytes that were sent to
        // the pad.
        final OnFrameListener frameListener = new OnFrameListener() {
            @Override
            public void onCommResult(int ret, byte[] recvData) {
                if(ret != 0){
                    // After a framer error the pad is returned to its main screen before the
                    // listener hears the code.
                    ExtPinPadImpl.this.backToMainScreen();
                    pinPadListener.onInputResult(ret, null);
                    return;
                }

                if(recvData != null) {
                    switch (recvData[0]) {
                        case 0x01:
                            LogUtils.debug("PinPad_Input OK");
                            LogUtils.debug("data:{}", ByteUtils.byteArray2HexString(recvData));
                            // A reply longer than 16 bytes gives bytes 1..16, otherwise bytes
                            // 1..8. copyOfRange zero-fills, so a 5-byte reply still yields 8
                            // bytes. Both EMV kernels get the cipher and random before the
                            // listener does.
                            if (recvData.length > 16) {
                                EmvCore.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(recvData, 1, 17));
                                EmvL2.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(recvData, 1, 17));
                                pinPadListener.onInputResult(0, Arrays.copyOfRange(recvData, 1, 17));
                            } else {
                                EmvCore.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(recvData, 1, 9));
                                EmvL2.getInstance().setEmvOfflineCipher(random, Arrays.copyOfRange(recvData, 1, 9));
                                pinPadListener.onInputResult(0, Arrays.copyOfRange(recvData, 1, 9));
                            }
                            break;
                        // Status 0x00 means no PIN was entered and gives -7003.
                        case 0x00:
                            LogUtils.debug("PinPad_No_Pin_Input");
                            pinPadListener.onInputResult(-7003, null);
                            break;
                        default:
                            LogUtils.debug("PinPad_ Other");
                            // Any other status reports 0 with no data.
                            pinPadListener.onInputResult(0, null);
                            break;
                    }
                }
            }
        };
        // The random frame must send with result 0 before the PIN request goes out; otherwise its
        // result is returned.
        int ret  = mPinPadFrame.sendFrameData((byte) 18, (byte) -117, random, null, 1000);
        LogUtils.debug("send data ret:{}", ret);
        if(ret != 0){
            return ret;
        }

        // The second frame carries maxLen and the character 'U'.
        byte[] commBuf = new byte[2];
        commBuf[0] = (byte)maxLen;
        commBuf[1] = 'U';
        // The return value is the send result; the PIN arrives through frameListener.
        ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -23, commBuf, timeout, frameListener);
        LogUtils.debug("inputOfflinePin ret:{}", ret);
        return ret;
    }


    @Override
    public int dukptInjectKey(int keyIndex, DukptAlgorithmModeEnum dukptAlgType, DukptAESGenerateKeyTypeEnum dukptAesKeyType,
                              DukptKeyTypeEnum dukptKeyType, byte[] dukptKey, byte[] ksn) {
        // Builds one inject command from the algorithm, key type, index, key and KSN, and waits up
        // to 10 s for the status.
        LogUtils.debug("dukptInjectKey keyIndex:{} algType:{} keyType:{} dukptType:{}", keyIndex, dukptAlgType, dukptAesKeyType, dukptKeyType);
        byte[] commBuf = new byte[128];

        // Only the enum arguments are checked; keyIndex, dukptKey and ksn are used as given.
        if (dukptAlgType == null || dukptAesKeyType == null || dukptKeyType == null) {
            return -2;
        }

        commBuf[0] = ExternalConstant.CMD_EXTEND_DUKPT_INJECT_KEY;
        commBuf[1] = 0x00;      // 0-arm

        //算法类型
        commBuf[2] = (byte) dukptAlgType.ordinal();
        // Byte 2 is the algorithm's ordinal and byte 3 the key type's getValue(), so reordering
        // DukptAlgorithmModeEnum changes byte 2.
        commBuf[3] = (byte) dukptAesKeyType.getValue();
        // IPEK is sent as 1, and every other key type as 2.
        commBuf[4] = (byte) (dukptKeyType == DukptKeyTypeEnum.IPEK ? 0x01 : 0x02);

        // The index is split into a bank and an offset: 7 is sent as 00 07 and 13 as 01 03.
        if (keyIndex < 10) {
            commBuf[5] = 0x00;
            commBuf[6] = (byte)keyIndex;
        } else {
            commBuf[5] = 0x01;
            commBuf[6] = (byte)(keyIndex - 10);
        }

        int len = 7;
        // The key and KSN follow as length-prefixed fields. A 16-byte IPEK with a 10-byte KSN
        // gives 7 + 17 + 11 = 35 bytes.
        commBuf[len++] = (byte) dukptKey.length;

        System.arraycopy(dukptKey, 0, commBuf, len, dukptKey.length);
        len += dukptKey.length;

        commBuf[len++] = (byte) ksn.length;
        System.arraycopy(ksn, 0, commBuf, len, ksn.length);
        len += ksn.length;

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));
        if (ret != 0) {
            LogUtils.debug("dukptInjectKey err: {}", ret);
            return -1;
        }
        byte[] recvBuf = new byte[16];
        // The inject reply is awaited for up to 10000 ms.
        ret = mPinPadFrame.receiveFrameData(recvBuf, 10000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("注入DUKPT返回:{}", ByteUtils.byteArray2HexString(bytes));
            if (bytes[0] == 0x00) {
                return 0;
            } else {
                return -1;
            }
        }
        return ret;
    }

    @Override
    public byte[] dukptGetKsn(int keyIndex, DukptAlgorithmModeEnum dukptAlgType) {
        LogUtils.debug("dukptGetKsn keyIndex:{} algType:{} ", keyIndex, dukptAlgType);
        // keyIndex must be non-negative; there is no upper bound here.
        if (dukptAlgType == null || keyIndex < 0) {
            LogUtils.error("Parameters invalid");
            return null;
        }

        //获取KSN命令
        byte[] commBuf = new byte[128];

        commBuf[0] = ExternalConstant.CMD_EXTEND_DUKPT_GET_KSN;
        commBuf[1] = 0x00;
        //算法类型
        commBuf[2] = (byte) dukptAlgType.ordinal();
        if (keyIndex < 10) {
            commBuf[3] = 0x00;
            commBuf[4] = (byte) keyIndex;
        } else {
            commBuf[3] = 0x01;
            commBuf[4] = (byte) (keyIndex - 10);
        }

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, 5));
        if (ret != 0) {
            LogUtils.debug("dukptGetKsn err {}", ret);
            return null;
        }

        byte[] recvBuf = new byte[32];
        ret = mPinPadFrame.receiveFrameData(recvBuf, 10000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("dukptGetKsn返回数据:{}", ByteUtils.byteArray2HexString(bytes));
            if (bytes[0] == 0x00) {
                // Reply layout: status, the KSN length at byte 1, then the KSN from byte 2. The
                // output size follows byte 1.
                byte[] out = new byte[bytes[1]];
                System.arraycopy(recvBuf, 2, out, 0, out.length);
                return out;
            }
        }
        return null;
    }

    @Override
    public int dukptIncreaseKsn(int keyIndex, DukptAlgorithmModeEnum dukptAlgType) {
        LogUtils.debug("dukptIncreaseKsn keyIndex:{} algType:{}", keyIndex, dukptAlgType);
        // 0..19 covers two banks of ten, using the same split as the other DUKPT calls.
        if (keyIndex < 0 || keyIndex > 19 || dukptAlgType == null) {
            return -2;
        }

        byte[] commBuf = new byte[128];
        commBuf[0] = ExternalConstant.CMD_EXTEND_DUKPT_INCREASE_KSN;
        commBuf[1] = 0x00;
        //算法类型
        commBuf[2] = (byte) dukptAlgType.ordinal();
        if (keyIndex < 10) {
            commBuf[3] = 0x00;
            commBuf[4] = (byte) keyIndex;
        } else {
            commBuf[3] = 0x01;
            commBuf[4] = (byte) (keyIndex - 10);
        }
        commBuf[5] = 0x01;

        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, 6));
        if (ret != 0) {
            LogUtils.debug("dukptIncreaseKsn err {}", ret);
            return -1;
        }
        byte[] recvBuf = new byte[16];
        ret = mPinPadFrame.receiveFrameData(recvBuf, 10000);
        LogUtils.debug("receiveFrameData ret:{}", ret);
        mCommInterface.commClearBuffer();
        mCommInterface.commClose();
        if (ret > 0) {
            byte[] bytes = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("dukptIncreaseKsn结果:{}", ByteUtils.byteArray2HexString(bytes));
            if (bytes[0] == 0x00) {
                return 0;
            } else {
                return -1;
            }
        }
        return ret;
    }

    @Override
    public int dukptInputPin(final int keyIndex, final DukptAlgorithmModeEnum algType, final DukptAESGenerateKeyTypeEnum keyType,
                             final PinAlgorithmModeEnum pinFormat, final String cardNumber, final int minLen, final int maxLen,
                             final int timeout, final OnExtPinPadInputPinListener listener) {
        LogUtils.debug("dukptInputPin keyIndex:{} algType:{} keyType:{} pinFormat:{} cardNumber:{}", keyIndex, algType, keyType, pinFormat, cardNumber);
        // These checks run before queuing and return -2; keyIndex and timeout are used as given.
        if (algType == null || keyType == null || pinFormat == null || TextUtils.isEmpty(cardNumber) || minLen > maxLen) {
            return -2;
        }

        // The return value 0 means the request was queued; the PIN block or an error comes through
        // the listener.
        ExecutorFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] commBuf = new byte[128];
                byte[] recvBuf = new byte[32];

                commBuf[0] = ExternalConstant.CMD_EXTEND_DUKPT_PIN_BLOCK;   // cmd
                commBuf[1] = 0x00;          //保留
                commBuf[2] = (byte) algType.ordinal(); //算法类型
                commBuf[3] = (byte) keyType.getValue();     //key 密钥类型
                commBuf[4] = (byte) pinFormat.ordinal();     //pin blockformat
                commBuf[5] = 0x01;      //pan number block mode
                if (keyIndex < 10) {
                    commBuf[6] = 0x00;
                    commBuf[7] = (byte)keyIndex;
                } else {
                    commBuf[6] = 0x01;
                    commBuf[7] = (byte)(keyIndex - 10);
                }
                commBuf[8] = 0x00;      //密钥使用模式

                //卡号
                int len = 9;
                // The card length byte counts characters, and the bytes use the platform charset;
                // digit strings give one byte per character.
                int cardLen = cardNumber.length();
                commBuf[len++] = (byte) cardLen;
                System.arraycopy(cardNumber.getBytes(), 0, commBuf, len, cardLen);
                len += cardLen;

                //输入长度
                commBuf[len++] = (byte)minLen;
                commBuf[len++] = (byte)maxLen;

                //超时
                commBuf[len++] = (byte)timeout;

                // Clearing before the send keeps bytes left from an earlier exchange from being
                // read as this reply.
                mCommInterface.commClearBuffer();
                int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));
                if (ret != 0) {
                    LogUtils.debug("dukptInputPin err: {}", ret);
                    listener.onInputPinResult(-1, null);
                    return;
                }

                // An ack within 3000 ms is needed before waiting for the PIN; without one, -1 is
                // reported.
                ret = mPinPadFrame.receiveAckFrame(3000);
                if (ret != 0) {
                    listener.onInputPinResult(-1, null);
                    return;
                }

                // timeout was sent as a single byte in seconds and is multiplied by 1000 here, so
                // 60 waits 60000 ms.
                ret = mPinPadFrame.receiveFrameData(recvBuf, timeout * 1000);
                LogUtils.debug("receiveFrameData ret:{}", ret);
                // The port is closed before the listener runs, so a command it sends is not cut off.
                mCommInterface.commClearBuffer();
                mCommInterface.commClose();

                // A non-positive receive gives its error (-3 timeout), or -1.
                if (ret > 0) {
                    byte[] bytes = Arrays.copyOf(recvBuf, ret);
                    LogUtils.debug("dukptInputPin 返回数据:{}", ByteUtils.byteArray2HexString(bytes));
                    if (bytes[0] == 0x00) {
                        // A lone 0x00 status means no PIN was entered, reported as -7003.
                        if (bytes.length == 1){
                            listener.onInputPinResult(-7003, null);
                        } else {
                            // Byte 1 is the PIN block length, and the block follows from byte 2.
                            byte[] out = new byte[bytes[1]];
                            System.arraycopy(recvBuf, 2, out, 0, out.length);
                            listener.onInputPinResult(0, out);
                        }
                    } else {
                        listener.onInputPinResult(-1, null);
                    }
                } else {
                    listener.onInputPinResult(ret < 0 ? ret : -1, null);
                }
            }
        });

        return 0;
    }

    @Override
    public int dukptInputPin(int keyIndex,int algType,int keyType,
                                      int pinFormat,String cardNumber,
                                      int minLen,int maxLen ,int timeout,
                                      LcdAlignEnum lcdAlignEnum, int line, byte[] content,
                                      final OnExtPinPadInputPinListener listener){
        // Variant that takes raw ints plus a prompt line and uses its own command. The layout
        // matches the enum version up to the timeout byte.
        LogUtils.debug("dukptInputPin keyIndex:{} algType:{} keyType:{} pinFormat:{} cardNumber:{}", keyIndex, algType, keyType, pinFormat, cardNumber);
        // algType must be 0..2 and keyType 0..4. pinFormat need only be non-negative, and content
        // must be non-null.
        if (algType < 0 || algType>2 || keyType<0 || keyType>4 || pinFormat<0 || TextUtils.isEmpty(cardNumber) || minLen > maxLen ||content==null) {
            return -2;
        }
        LogUtils.debug("dukptInputPin LcdAlignEnum:{} line:{} content:{}",lcdAlignEnum,line,new String(content));
        // Copies the arguments into finals for the worker.
        final int finalAlgType = algType;
        final int finalKeyType = keyType;
        final int finalPinFormat = pinFormat;
        final String finalCardNumber = cardNumber;
        final int finalMinLen = minLen;
        final int finalMaxLen = maxLen;
        final int finalTimeout = timeout;
        final byte[] finalContent = content;
        ExecutorFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] commBuf = new byte[128*2];
                byte[] recvBuf = new byte[32];

                commBuf[0] = ExternalConstant.CMD_EXTEND_DUKPT_PIN_BLOCK_CUSTOM;   // cmd
                commBuf[1] = 0x00;          //保留
                commBuf[2] = (byte) finalAlgType; //算法类型
                commBuf[3] = (byte) finalKeyType;     //key 密钥类型
                commBuf[4] = (byte) finalPinFormat;     //pin blockformat
                commBuf[5] = 0x01;      //pan number block mode
                if (keyIndex < 10) {
                    commBuf[6] = 0x00;
                    commBuf[7] = (byte)keyIndex;
                } else {
                    commBuf[6] = 0x01;
                    commBuf[7] = (byte)(keyIndex - 10);
                }
                commBuf[8] = 0x00;      //密钥使用模式

                //卡号
                int len = 9;
                int cardLen = finalCardNumber.length();
                commBuf[len++] = (byte) cardLen;
                System.arraycopy(finalCardNumber.getBytes(), 0, commBuf, len, cardLen);
                len += cardLen;

                //输入长度
                commBuf[len++] = (byte)finalMinLen;
                commBuf[len++] = (byte)finalMaxLen;
                //超时
                commBuf[len++] = (byte)finalTimeout;
                //对齐方式
                switch (lcdAlignEnum) {
                    // These prompt alignment codes differ from lcdShowText: LEFT is 0, CENTER is 1
                    // and anything else is 2.
                    case LEFT:
                        commBuf[len++] = 0x00;
                        break;
                    case CENTER:
                        commBuf[len++] = 0x01;
                        break;
                    default:
                        commBuf[len++] = 0x02;
                        break;
                }
                // line is 1-based and sent as line - 1. The content follows with a length byte,
                // inside a 256-byte buffer.
                commBuf[len++] = (byte)(line-1);
                commBuf[len++] = (byte) finalContent.length;
                System.arraycopy(finalContent, 0, commBuf, len, finalContent.length);
                len += finalContent.length;

                mCommInterface.commClearBuffer();
                int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));
                if (ret != 0) {
                    LogUtils.debug("dukptInputPin err: {}", ret);
                    listener.onInputPinResult(-1, null);
                    return;
                }

                ret = mPinPadFrame.receiveAckFrame(3000);
                if (ret != 0) {
                    listener.onInputPinResult(-1, null);
                    return;
                }

                ret = mPinPadFrame.receiveFrameData(recvBuf, finalTimeout * 1000);
                LogUtils.debug("receiveFrameData ret:{}", ret);
                mCommInterface.commClearBuffer();
                mCommInterface.commClose();

                if (ret > 0) {
                    byte[] bytes = Arrays.copyOf(recvBuf, ret);
                    LogUtils.debug("InputPin return data:{}", ByteUtils.byteArray2HexString(bytes));
                    if (bytes[0] == 0x00) {
                        if (bytes.length == 1){
                            listener.onInputPinResult(-7003, null);
                        } else {
                            byte[] out = new byte[bytes[1]];
                            System.arraycopy(recvBuf, 2, out, 0, out.length);
                            listener.onInputPinResult(0, out);
                        }
                    } else {
                        listener.onInputPinResult(-1, null);
                    }
                } else {
                    listener.onInputPinResult(ret < 0 ? ret : -1, null);
                }
            }
        });

        return 0;
    }

    @Override
    public byte[] dukptCalcMac(int keyIndex, DukptAlgorithmModeEnum dukptAlgType, DukptAESGenerateKeyTypeEnum dukptAesKeyType,
                               MacAlgorithmModeEnum macAlgMode, byte[] srcData) {
        LogUtils.debug("dukptCalcMac keyIndex:{} algType:{} keyType:{} macMode:{} ", keyIndex, dukptAlgType, dukptAesKeyType, macAlgMode);
        // MAC9606 and null arguments are refused before any send.
        if (dukptAlgType == null || dukptAesKeyType == null || macAlgMode == null || macAlgMode == MacAlgorithmModeEnum.MAC9606 ||
                srcData == null) {
            LogUtils.error("parameters invalid");
            return null;
        }
        byte[] commBuf = new byte[srcData.length + 64];
        byte[] recvBuf = new byte[64];

        commBuf[0] = ExternalConstant.CMD_EXTEND_DUKPT_CALC_MAC;
        commBuf[1] = 0x00;

        byte[] srcInit;
        //算法类型
        if (dukptAlgType == DukptAlgorithmModeEnum.DES) {
            // DES selects 0 and 8-byte padding; any other algorithm selects 1 and 16-byte padding.
            // So 20 bytes become 24 or 32.
            commBuf[2] = 0x00;
            //数据补齐
            int data_len = ((srcData.length + 7) / 8) * 8;   //DES 8的倍数
            srcInit = new byte[data_len];
            System.arraycopy(srcData, 0, srcInit, 0, srcData.length);
        } else {
            commBuf[2] = 0x01;
            //数据补齐
            int data_len = ((srcData.length + 15) / 16) * 16;   //AES 16的倍数
            srcInit = new byte[data_len];
            System.arraycopy(srcData, 0, srcInit, 0, srcData.length);
        }

        commBuf[3] = (byte) dukptAesKeyType.getValue();
        if (keyIndex < 10) {
            commBuf[4] = 0x00;
            commBuf[5] = (byte)keyIndex;
        } else {
            commBuf[4] = 0x01;
            commBuf[5] = (byte)(keyIndex - 10);
        }

        int len = 6;
        // MAC mode codes: CBC is 4, ECB is 3 and every other accepted mode is 5.
        switch (macAlgMode) {
            case CBC:
                commBuf[len++] = 0x04;
                break;
            case ECB:
                commBuf[len++] = 0x03;
                break;
            default:
                commBuf[len++] = 0x05;
                break;
        }

        // The second mode byte is 3 for AES and 0 otherwise.
        if (dukptAlgType == DukptAlgorithmModeEnum.AES) {
            commBuf[len++] = 0x03;  //CBC_MAC->AES:0x03
        } else {
            commBuf[len++] = 0x00;  //CBC_MAC
        }

        byte[] bytes = ByteUtils.short2ByteArrayHigh((short) srcInit.length);

        //长度
        commBuf[len++] = bytes[0];
        commBuf[len++] = bytes[1];

        System.arraycopy(srcInit, 0, commBuf, len, srcInit.length);
        len += srcInit.length;

        // Cleared before the send for the same reason as in dukptInputPin.
        mCommInterface.commClearBuffer();
        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));
        if (ret != 0) {
            LogUtils.debug("dukptCalcMac send error: {}", ret);
            return null;
        }

        ret = mPinPadFrame.receiveFrameData(recvBuf, 3000);
        LogUtils.debug("dukptCalcMac receiveFrameData ret:{}", ret);

        mCommInterface.commClearBuffer();
        mCommInterface.commClose();

        if (ret > 0) {
            byte[] bytes1 = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("dukptCalcMac return data:{}", ByteUtils.byteArray2HexString(bytes1));
            if (bytes1[0] == 0x00) {
                // Reply layout: status, the MAC length at byte 1, then the MAC from byte 2.
                byte[] out = new byte[bytes1[1]];
                System.arraycopy(recvBuf, 2, out, 0, out.length);
                return out;
            }
        }
        return null;
    }

    @Override
    public byte[] dukptEncrypt(int keyIndex, DukptAlgorithmModeEnum dukptAlgType, ExtPinPadCipherModeEnum cipherModeEnum, byte[] iv, byte[] srcData) {

        LogUtils.debug("dukptEncrypt keyIndex:{} algType:{} cipherModeEnum:{} iv:{} ", keyIndex, dukptAlgType, cipherModeEnum, ByteUtils.byteArray2HexString(iv));
        // Requires an algorithm, a cipher mode and data; keyIndex is used as given.
        if (dukptAlgType == null || cipherModeEnum == null || srcData == null) {
            LogUtils.error("parameters invalid");
            return null;
        }
        byte[] commBuf = new byte[srcData.length + 64];

        commBuf[0] = ExternalConstant.CMD_EXTEND_DUKPT_ENCRYPT;
        commBuf[1] = 0x00;

        byte[] srcInit;
        //算法类型
        if (dukptAlgType == DukptAlgorithmModeEnum.DES) {
            commBuf[2] = 0x00;
            //数据补齐
            int data_len = ((srcData.length + 7) / 8) * 8;   //DES 8的倍数
            srcInit = new byte[data_len];
            System.arraycopy(srcData, 0, srcInit, 0, srcData.length);
        } else {
            commBuf[2] = 0x01;
            //数据补齐
            int data_len = ((srcData.length + 15) / 16) * 16;   //AES 16的倍数
            srcInit = new byte[data_len];
            System.arraycopy(srcData, 0, srcInit, 0, srcData.length);
        }
        // The receive buffer leaves 64 bytes beyond the padded length.
        byte[] recvBuf = new byte[srcInit.length + 64];

        if (keyIndex < 10) {
            commBuf[3] = 0x00;
            commBuf[4] = (byte)keyIndex;
        } else {
            commBuf[3] = 0x01;
            commBuf[4] = (byte)(keyIndex - 10);
        }

        // ECB sends an 8-byte zero IV for both algorithms. CBC without an IV sends zeros of the
        // block size, 8 for DES and 16 otherwise; a given IV is sent unchanged.
        if (cipherModeEnum == ExtPinPadCipherModeEnum.ECB) {
            commBuf[5] = 0x00;
            iv = new byte[8];
        } else {
            commBuf[5] = 0x01;
            if (iv == null || iv.length == 0) {
                if (dukptAlgType == DukptAlgorithmModeEnum.DES) {
                    iv = new byte[8];
                } else {
                    iv = new byte[16];
                }
            }
        }
        // Byte 6 is 5 for AES and 0 otherwise.
        if (dukptAlgType == DukptAlgorithmModeEnum.AES) {
            commBuf[6] = 0x05;  //CBC_DATA->AES:0x05
        } else {
            commBuf[6] = 0x00;
        }
        //IV data
        commBuf[7] = (byte) iv.length;
        // The IV length goes at byte 7 and the IV from byte 8, then two length bytes and the data.
        // CBC AES with 32 bytes gives 8 + 16 + 2 + 32 = 58 bytes.
        System.arraycopy(iv, 0, commBuf, 8, iv.length);
        int len = 8 + iv.length;
        byte[] bytes = ByteUtils.short2ByteArrayHigh((short) srcInit.length);

        //长度
        commBuf[len++] = bytes[0];
        commBuf[len++] = bytes[1];

        System.arraycopy(srcInit, 0, commBuf, len, srcInit.length);
        len += srcInit.length;

        mCommInterface.commClearBuffer();
        int ret = mPinPadFrame.sendFrameData((byte) 18, (byte) -35, Arrays.copyOf(commBuf, len));
        if (ret != 0) {
            LogUtils.debug("dukptEncrypt send error: {}", ret);
            return null;
        }

        ret = mPinPadFrame.receiveFrameData(recvBuf, 3000);
        LogUtils.debug("dukptEncrypt receiveFrameData ret:{}", ret);

        mCommInterface.commClearBuffer();
        mCommInterface.commClose();

        if (ret > 0) {
            byte[] bytes1 = Arrays.copyOf(recvBuf, ret);
            LogUtils.debug("dukptEncrypt return data:{}", ByteUtils.byteArray2HexString(bytes1));
            if (bytes1[0] == 0x00) {
                // The output length comes from reply bytes 1 and 2 via byte2int, and the data
                // starts at byte 3.
                int lenData = ByteUtils.byte2int(bytes1[1], bytes1[2]);
                byte[] out = new byte[lenData];
                System.arraycopy(recvBuf, 3, out, 0, out.length);
                return out;
            }
        }
        return null;
    }

    //LV解析数据
    public static Map<Byte, String> parseTlvData(byte[] data) {
        // Parses tag, length and value entries into a map from tag to string. Input longer than
        // 2048 bytes makes put throw BufferOverflowException.
        ByteBuffer recvBuf = ByteBuffer.allocate(2048);
        recvBuf.put(data);

        Map<Byte, String> tlvMap = new HashMap<>();

        ((Buffer) recvBuf).flip();

        int rxStatus = 0;
        int rxLen = 0;
        int rxIdx = 0;
        byte[] rxBuffer = null;
        byte key = 0;

        // Three states: state 0 reads a tag, state 1 reads a one-byte length, and state 2 collects
        // that many value bytes. Example: 01 02 xx yy 03 00 gives tag 1 with a two-byte value and
        // tag 3 with an empty one. A value cut off at the end is dropped, and a repeated tag keeps
        // its last value.
        while (recvBuf.hasRemaining()) {
            byte data_ = recvBuf.get();

            switch (rxStatus) {
                case 0:     //第一个字节，为KEY
                    rxStatus++;
                    key = data_;
                    rxIdx = 0;
                    break;
                case 1:     //第二个字节，为长度
                    // rxLen is 0 on entry to this state because it is reset after each value, so
                    // the shift leaves it equal to the one length byte, at most 255.
                    rxLen <<= 8;
                    rxLen |= (data_ & 0xFF);
                    LogUtils.debug("rxLen = {}", rxLen);
                    rxStatus++;
                    rxBuffer = new byte[rxLen];
                    rxIdx = 0;
                    // With a length of zero the entry is finished at once, with an empty value.
                    if (rxLen == 0) {
                        tlvMap.put(key, "");
                        rxStatus = 0;
                    }
                    break;
                case 2:     //后续字节，LV数据
                    if (rxBuffer == null) {
                        LogUtils.debug("value is null");
                        return tlvMap;
                    }

                    rxBuffer[rxIdx++] = data_;

                    if (rxIdx >= rxLen) {
                        // Values are decoded with the platform charset.
                        String value = new String(rxBuffer);
                        tlvMap.put(key, value);

                        rxLen = 0;
                        rxStatus = 0;   //返回到起始状态
                        rxIdx = 0;      //idx清零
                    }
                    break;
                default:
                    break;
            }
        }
        return tlvMap;
    }

    /**
     * Each master index owns four consecutive work key slots: MAC at +0, PIN at +1, TD at +2 and
     * encryption at +3. isExtr adds 0 in every branch, so only the index and type matter.
     */
    private int getWorkIdxByMasterIdx(int mKeyIdx, WorkKeyTypeEnum wKeyType, boolean isExtr) {
        int realIdx;

        if (wKeyType == WorkKeyTypeEnum.PINKEY) {
            realIdx = mKeyIdx * 4 + 1 + (isExtr ? 0 : 0);
            LogUtils.debug("Tmk {}, wKey is tpk,idx {}", mKeyIdx, realIdx);
        } else if (wKeyType == WorkKeyTypeEnum.MACKEY) {
            realIdx = mKeyIdx * 4 + 0 + (isExtr ? 0 : 0);
            LogUtils.debug("Tmk {}, wKey is tak,idx {}", mKeyIdx, realIdx);
        } else if (wKeyType == WorkKeyTypeEnum.TDKEY) {
            realIdx = mKeyIdx * 4 + 2 + (isExtr ? 0 : 0);
            LogUtils.debug("Tmk {}, wKey is tdk,idx {}", mKeyIdx, realIdx);
        } else if (wKeyType == WorkKeyTypeEnum.ENCRYPTIONKEY) {
            realIdx = mKeyIdx * 4 + 3 + (isExtr ? 0 : 0);
            LogUtils.debug("Tmk {}, wKey is enk,idx {}", mKeyIdx, realIdx);
        } else {
            // Any other work key type, including null, yields -2, which every caller refuses.
            LogUtils.debug("Not support update {}", wKeyType);
            return -2;
        }
        // The slot is sent as one byte: a master index whose slots lie beyond it has no work keys.
        if (realIdx > 0xFF) {
            LogUtils.debug("Tmk {} has no work key slot", mKeyIdx);
            return -2;
        }
        return realIdx;
    }

    /**
     * Maps the algorithm and key length to the key type byte: DES 8, 16 or 24 to 0, 1 or 2; SM4 16
     * to 3; AES 16 or 24 to 4 or 5. Any other pairing gives -2.
     */
    private int getAlgType(ExtPinPadKeyAlgTypeEnum algType, int key_len) {
        int workingKeyType ;
        //检查密钥参数是否正确的
        switch (algType) {
            // Every caller checks algType for null first, since a switch on a null enum throws
            // NullPointerException.
            case DES:
                if (key_len == DES_LEN) {
                    workingKeyType = 0;
                } else if (key_len == TDES_LEN) {
                    workingKeyType = 1;
                } else if (key_len == TRIPLE_DES_LEN) {
                    workingKeyType = 2;
                } else {
                    LogUtils.debug("DES key len must be 8/16/24 bytes, err len：{}", key_len);
                    return -2;
                }
                break;
            case SM4:
                if (key_len == 16) {
                    workingKeyType = 3;
                } else {
                    LogUtils.debug("SM4 key len must be 16 bytes, err len：{}", key_len);
                    return -2;
                }
                break;
            case AES:
                if (key_len == 16) {
                    workingKeyType = 4;
                } else if (key_len == 24) {
                    workingKeyType = 5;
                } else {
                    LogUtils.debug("AES key len must be 16/24 bytes, err len：{}", key_len);
                    return -2;
                }
                break;
            default:
                LogUtils.debug("Key type error");
                return -2;
        }

        return workingKeyType;
    }
}

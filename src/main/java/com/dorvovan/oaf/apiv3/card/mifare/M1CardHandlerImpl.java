/*
 * Performs card reads, writes, value operations and key authentication by validating each request
 * entity, making one native Ddi rf ioctl call and translating the native status into this API's
 * codes. Across the block methods native 0 maps to 0, -7 to -4, -6 to -2, 8 is passed back
 * unchanged and anything else becomes -1, while authority uses -10301 as its catch-all. Read
 * results are written back into the caller's BlockEntity only when the native call returns 0.
 * Exceptions and native linkage errors are caught and turned into null or an error code rather
 * than propagated.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrMfAuth;

import java.util.Arrays;

/**
 * M1卡读写操作实现
 */
class M1CardHandlerImpl implements M1CardHandler {
    private Context mContext;
    private final String TAG = "M1CardHandlerService";


    /**
     * Stores the context; the constructor is package-private, so instances are created only from
     * within this package.
     */
    M1CardHandlerImpl(Context context) {
        super();
        this.mContext = context;
    }


    /**
     * 读取卡片UID
     *
     * @return 成功返回UID，16进制字符串，失败返回NULL
     */
    @Override
    public String readUid() {
        try {
            // The native call fills this buffer with a length byte at index 0 followed by the UID
            // bytes, e.g. 04 A1 B2 C3 D4 gives the four bytes A1 B2 C3 D4, returned as a hex
            // string.
            byte[] uid = new byte[64];
            int ddiResult = Ddi.ddi_rf_ioctl_Uid(uid);
            if (ddiResult != 0)
                return null;
            // The length byte is signed: a value of 0x80 or more is negative, copyOfRange then
            // throws and the catch returns null; a length past the 63 bytes that follow is padded
            // with zeros.
            int uidLen = uid[0];
            byte[] uidData = Arrays.copyOfRange(uid, 1, 1 + uidLen);
            return ByteUtils.byteArray2HexString(uidData);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    @Override
    public int authority(AuthEntity authEntity) {
        if (authEntity == null)
            return -2;//参数错误

        try {
            int ddiResult;
            M1KeyTypeEnum keyTypeEnum = authEntity.getKeyType();
            String serialNo = authEntity.getUid();
            int blkNo = authEntity.getBlkNo();
            byte[] pwd = authEntity.getPwd();

            // Only the upper bound of blkNo is tested, and TextUtils.isEmpty rejects both a null
            // and an empty UID string.
            if (blkNo > 0xFF || keyTypeEnum == null || TextUtils.isEmpty(serialNo) || pwd == null)
                return -2;//参数错误

            LogUtils.debug("keyType:" + keyTypeEnum + "\n" +
                    "serialNo:" + serialNo + "\n" +
                    "blkNo:" + blkNo);

            StrMfAuth strMfAuth = new StrMfAuth();
            // Key type A selects mode byte 0x60 and every other key type selects 0x61.
            if (keyTypeEnum == M1KeyTypeEnum.KEYTYPE_A)
                strMfAuth.setAuthmode((byte) 0x60);
            else
                strMfAuth.setAuthmode((byte) 0x61);

            strMfAuth.setBlock((byte) blkNo);
            strMfAuth.setKey(pwd);
            // The UID arrives as a hex string and is converted to bytes before the native call,
            // e.g. "A1B2C3D4" becomes four bytes.
            strMfAuth.setUid(ByteUtils.hexString2ByteArray(serialNo));

            ddiResult = Ddi.ddi_rf_ioctl_Mf_Auth(strMfAuth);
            LogUtils.debug("ddi_rf_ioctl_Mf_Auth return:{}", ddiResult);
            // Failures other than card-absent and bad-parameter all collapse to -10301 here,
            // unlike the block methods, which return -1 or pass 8 through.
            if (ddiResult == 0)
                return 0;//成功
            else if (ddiResult == (-7))
                return -4;//卡不在
            else if (ddiResult == (-6))
                return -2;//参数错误
            else
                return -10301;//读卡操作错误
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError throwable) {
            throwable.printStackTrace();
            return -10301;//读卡操作错误
        }
    }

    /**
     * 读取M1卡的数据区（读正常数据）
     *
     * @param blockEntity 卡区实体类，包含卡区号和卡区数据
     * @return
     */
    @Override
    public int readBlock(BlockEntity blockEntity) {
        if (blockEntity == null)
            return -2;//参数错误

        try {
            int ddiResult;
            int blkNo = blockEntity.getBlkNo();
            // A new 16-byte buffer is made per call and handed to the entity only on success, so a
            // failed read leaves its previous blkData in place.
            byte[] blkData = new byte[16];

            if (blkNo > 0xFF)
                return -2;//参数错误

            ddiResult = Ddi.ddi_rf_ioctl_readRaw((byte) blkNo, blkData);
            LogUtils.debug("ddi_rf_ioctl_readRaw return:{}", ddiResult);
            if (ddiResult == 0) {
                LogUtils.debug("blkValue:{}", ByteUtils.byteArray2HexStringWithSpace(blkData));
                blockEntity.setBlkData(blkData);
                return 0;//成功
            } else if (ddiResult == (-7))
                return -4;//卡不在
            else if (ddiResult == (-6))
                return -2;//参数错误
            else if (ddiResult == 8)
                return ddiResult;
            else
                return -1;//未定义错误
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError throwable) {
            throwable.printStackTrace();
            return -1;//未定义错误
        }
    }

    /**
     * 读取M1卡的数据区（读取当做金额块）
     *
     * @param blockEntity 卡区实体类，包含卡区号和卡区数据
     * @return
     */
    @Override
    public int readBlockValue(BlockEntity blockEntity) {
        if (blockEntity == null)
            return -2;//参数错误

        try {
            int ddiResult;
            int blkNo = blockEntity.getBlkNo();
            // A one-element array serves as the native out-parameter for the value.
            int[] blkValue = new int[1];

            if (blkNo > 0xFF)
                return -2;//参数错误

            ddiResult = Ddi.ddi_rf_ioctl_readValue((byte) blkNo, blkValue);
            LogUtils.debug("ddi_rf_ioctl_readValue return:{}", ddiResult);
            if (ddiResult == 0) {
                LogUtils.debug("blkValue:{}", blkValue[0]);
                // Only a successful read updates blkValue; on any failure the entity keeps its old
                // value.
                blockEntity.setBlkValue(blkValue[0]);
                return 0;//成功
            } else if (ddiResult == (-7))
                return -4;//卡不在
            else if (ddiResult == (-6))
                return -2;//参数错误
            else if (ddiResult == 8)
                return ddiResult;
            else
                return -1;//未定义错误
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError throwable) {
            throwable.printStackTrace();
            return -1;//未定义错误
        }
    }

    /**
     * 写M1卡的数据区（写正常数据）
     *
     * @param blockEntity 卡区实体类，包含卡区号和卡区数据
     * @return
     */
    @Override
    public int writeBlock(BlockEntity blockEntity) {
        if (blockEntity == null)
            return -2;//参数错误

        try {
            int ddiResult;
            int blkNo = blockEntity.getBlkNo();
            byte[] blkData = blockEntity.getBlkData();


            // The data must be non-null and non-empty, but its length is not compared with the 16
            // bytes a read returns.
            if (blkNo > 0xFF || blkData == null || blkData.length <= 0)
                return -2;//参数错误

            ddiResult = Ddi.ddi_rf_ioctl_writeRaw((byte) blkNo, blkData);
            LogUtils.debug("ddi_rf_ioctl_writeRaw return:{}", ddiResult);
            if (ddiResult == 0)
                return 0;//成功
            else if (ddiResult == (-7))
                return -4;//卡不在
            else if (ddiResult == (-6))
                return -2;//参数错误
            else if (ddiResult == 8)
                return ddiResult;
            else
                return -1;//未定义错误
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError throwable) {
            throwable.printStackTrace();
            return -1;//未定义错误
        }
    }

    /**
     * 写M1卡的数据区（写一个数据当作金额数据）
     *
     * @param blockEntity 卡区实体类，包含卡区号和卡区数据
     * @return
     */
    @Override
    public int writeBlockValue(BlockEntity blockEntity) {
        if (blockEntity == null)
            return -2;//参数错误

        try {
            int ddiResult;
            int blkNo = blockEntity.getBlkNo();
            int blkValue = blockEntity.getBlkValue();


            if (blkNo > 0xFF)
                return -2;//参数错误

            // The int value from the entity goes to the native call as is, with no range check.
            ddiResult = Ddi.ddi_rf_ioctl_writeValue((byte) blkNo, blkValue);
            LogUtils.debug("ddi_rf_ioctl_writeValue return:{}", ddiResult);
            if (ddiResult == 0)
                return 0;//成功
            else if (ddiResult == (-7))
                return -4;//卡不在
            else if (ddiResult == (-6))
                return -2;//参数错误
            else if (ddiResult == 8)
                return ddiResult;
            else
                return -1;//未定义错误
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError throwable) {
            throwable.printStackTrace();
            return -1;//未定义错误
        }
    }

    /**
     * 操作M1卡的数据区
     *
     * @param blockEntity 卡区实体类，包含卡区号和卡区数据
     * @return
     */
    @Override
    public int operateBlock(BlockEntity blockEntity) {
        if (blockEntity == null)
            return -2;//参数错误

        try {
            int ddiResult;
            int blkNo = blockEntity.getBlkNo();
            int desBlkNo = blockEntity.getDesBlkNo();
            M1CardOperTypeEnum operTypeEnum = blockEntity.getOperType();

            // desBlkNo is validated for every operation type, so an out-of-range destination
            // rejects an increment or decrement even though only the third branch uses it.
            if (blkNo > 0xFF || desBlkNo > 0xFF || operTypeEnum == null)
                return -2;//参数错误

            if (operTypeEnum == M1CardOperTypeEnum.INCREMENT) {
                // blkValue supplies the amount for both increment and decrement.
                ddiResult = Ddi.ddi_rf_ioctl_incValue((byte) blkNo, blockEntity.getBlkValue());
                LogUtils.debug("ddi_rf_ioctl_incValue return:{}", ddiResult);
            } else if (operTypeEnum == M1CardOperTypeEnum.DECREMENT) {
                ddiResult = Ddi.ddi_rf_ioctl_decValue((byte) blkNo, blockEntity.getBlkValue());
                LogUtils.debug("ddi_rf_ioctl_decValue return:{}", ddiResult);
            } else {
                ddiResult = Ddi.ddi_rf_ioctl_baclupValue((byte) blkNo, (byte) desBlkNo);
                LogUtils.debug("ddi_rf_ioctl_baclupValue return:{}", ddiResult);
            }

            if (ddiResult == 0)
                return 0;//成功
            else if (ddiResult == (-7))
                return -4;//卡不在
            else if (ddiResult == (-6))
                return -2;//参数错误
            else if (ddiResult == 8)
                return ddiResult;
            else
                return -1;//未定义错误
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError throwable) {
            throwable.printStackTrace();
            return -1;//未定义错误
        }
    }
}

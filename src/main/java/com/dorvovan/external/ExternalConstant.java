/*
 * Byte codes for frame types and commands. FRAMEID_KEY_ORDER and CMD_EXTEND_DD change
 * ExternalFrameData's checksum, while FRAME_STX, FRAME_ETX and FRAME_ERR_SIGN_REQ drive
 * ElectronicSignComm. Several names share a value within and across groups, so a byte alone does
 * not always tell which name applies.
 */
package com.dorvovan.external;

public class ExternalConstant {
    public static final byte FRAMEID_SOH = 0x01;
    public static final byte FRAMEID_TEXT = 0x10;
    public static final byte FRAMEID_ORDER = 0x11;
    public static final byte FRAMEID_KEY_TEXT = 0x12;
    public static final byte FRAMEID_KEY_ORDER = 0x13;
    public static final byte FRAMEID_KEY_EXTTEXT = 0x15;
    public static final byte FRAMEID_EXT_TEXT = 0x14;
    public static final byte FRAMEID_ETX = 0x03;
    public static final byte FRAMEID_EOT = 0x04;

    /**
     * Negative literals are byte values above 0x7F in signed form: -5 is 0xFB and -118 is 0x8A.
     */
    public static final byte CMD_UPDATE_MK = -5;
    public static final byte CMD_FLUSH_WK = -8;
    public static final byte CMD_DECRYPT_WK = -7;
    public static final byte CMD_CHECK_WK = -14;
    public static final byte CMD_TRADE_AMOUNT = -118;
    public static final byte CMD_ENCRYPT_DES = -6;
    public static final byte CMD_SEND_RANDOM = -117;
    public static final byte CMD_CANCEL = -116;
    public static final byte CMD_PIN_MODE = -23;
    public static final byte CMD_UPDATE_MK_MODE = -18;
    public static final byte CMD_ENCRYPT_DES_ECB = -52;
    public static final byte CMD_GET_DEVICE_MODEL = -81;
    public static final byte CMD_GET_APP_VERSION = -66;
    public static final byte CMD_UPDATE_TK = -67;
    public static final byte CMD_EXTEND_INPUT_PIN = -91;
    public static final byte CMD_EXTEND_LCD_SHOW_TEXT = -96;
    public static final byte CMD_EXTEND_LCD_SHOW_IMAGE = -95;
    public static final byte CMD_EXTEND_LCD_CLEAR = -80;
    /**
     * From here values are written in hex with a (byte) cast, which is required for those above
     * 0x7F such as 0x9F.
     */
    public static final byte CMD_EXTEND_GET_SN = (byte) 0x04;
    public static final byte CMD_EXTEND_CONTROL_LED = (byte) 0x69;
    public static final byte CMD_EXTEND_CONTROL_KEY = (byte) 0x9F;

    public static final byte CMD_EXTEND_DB = (byte) 0xDB;
    public static final byte CMD_EXTEND_DC = (byte) 0xDC;
    public static final byte CMD_EXTEND_DD = (byte) 0xDD;
    public static final byte CMD_EXTEND_POWERON = (byte) 0x40;
    /**
     * CMD_EXTEND_ACTIVE and CMD_EXTEND_DES_ENCRYPT are both 0x41, and CMD_EXTEND_DES_DECRYPT and
     * CMD_EXTEND_EXCHANGE are both 0x42, so one switch cannot use both names of a pair as separate
     * cases.
     */
    public static final byte CMD_EXTEND_ACTIVE = (byte) 0x41;
    public static final byte CMD_EXTEND_DES_ENCRYPT = (byte) 0x41;
    public static final byte CMD_EXTEND_DES_DECRYPT = (byte) 0x42;
    public static final byte CMD_EXTEND_EXCHANGE = (byte) 0x42;
    public static final byte CMD_EXTEND_POWEROFF = (byte) 0x43;
    public static final byte CMD_EXTEND_WK_OPERATE = (byte) 0x21;
    public static final byte CMD_EXTEND_WK_E919 = (byte) 0x26;
    public static final byte CMD_EXTEND_WK_E99 = (byte) 0x22;
    public static final byte CMD_UPDATE_MK_OPERATE = (byte) 0x20;
    /**
     * 0xB3, 0xB2 and the 0xB1 below equal FRAME_RESP_SIGN_FINISH, FRAME_RESP_SIGN_REQ and
     * FRAME_RESP_LAST_RESULT, and the 0xA0 below equals FRAME_CMD_SHAKE; only the frame format in
     * use tells them apart.
     */
    public static final byte CMD_EXTEND_PINPAD_KEY_CALLBACK = (byte) 0xB3;
    public static final byte CMD_EXTEND_INPUT_AMOUNT = (byte) 0xB2;
    public static final byte CMD_EXTEND_INJECT_MK_BY_TEK = (byte) 0xA0;
    public static final byte CMD_EXTEND_DUKPT_INJECT_KEY = (byte) 0xA7;
    public static final byte CMD_EXTEND_DUKPT_PIN_BLOCK = (byte) 0xAA;
    public static final byte CMD_EXTEND_DUKPT_CALC_MAC = (byte) 0xAB;
    public static final byte CMD_EXTEND_DUKPT_PIN_BLOCK_CUSTOM = (byte) 0xAD;
    public static final byte CMD_EXTEND_DUKPT_ENCRYPT = (byte) 0xAC;
    public static final byte CMD_EXTEND_DUKPT_INCREASE_KSN = (byte) 0xA9;
    public static final byte CMD_EXTEND_DUKPT_GET_KSN = (byte) 0xA8;

    public static final byte CMD_EXTEND_SET_PERIPHERAL_MODE = (byte) 0xB1;

    public static final byte CMD_EXTEND_CALC_MAC = (byte) 0xA6;

    //K110S支持的命令
    public static final byte CMD_EXTEND_INJECT_MK_K110S = (byte) 0x90;//TK加密MK注入主密钥
    public static final byte CMD_EXTEND_INJECT_WK_K110S = (byte) 0x91;//MK加密WK注入工作密钥
    public static final byte CMD_EXTEND_AES_ENCRYPT_K110S = (byte) 0x94;//AES加密
    public static final byte CMD_EXTEND_AES_DECRYPT_K110S = (byte) 0x95;//AES解密
    public static final byte CMD_EXTEND_DES_ENCRYPT_K110S = (byte) 0x92;//DES加密
    public static final byte CMD_EXTEND_DES_DECRYPT_K110S = (byte) 0x93;//DES解密

    /**
     * Each response id is its command id plus 0x10, e.g. 0xD0 to 0xE0 and 0xA2 to 0xB2.
     */
    public static final byte FRAME_CMD_INIT = (byte) 0xD0;
    public static final byte FRAME_RESP_INIT = (byte) 0xE0;
    public static final byte FRAME_CMD_SHAKE = (byte) 0xA0;
    public static final byte FRAME_RESP_SHAKE = (byte) 0xB0;
    public static final byte FRAME_CMD_SIGN_REQ = (byte) 0xA2;
    public static final byte FRAME_RESP_SIGN_REQ = (byte) 0xB2;
    public static final byte FRAME_CMD_LAST_RESULT = (byte) 0xA1;
    public static final byte FRAME_RESP_LAST_RESULT = (byte) 0xB1;
    public static final byte FRAME_CMD_SIGN_FINISH = (byte) 0xA3;
    public static final byte FRAME_RESP_SIGN_FINISH = (byte) 0xB3;
    /**
     * The asynchronous exchange in ElectronicSignComm reports a reply with this command id as
     * CANCEL.
     */
    public static final byte FRAME_ERR_SIGN_REQ = (byte) 0xC2;
    /**
     * FRAME_ETX equals FRAMEID_ETX but marks the end of the STX-started frame.
     */
    public static final byte FRAME_STX = (byte) 0x02;
    public static final byte FRAME_ETX = (byte) 0x03;

    /**
     * Declared int, not byte, so 0xA0 is 160 here rather than -96.
     */
    public static final int BASE_3DES_MK_INDEX = 0x67;
    public static final int BASE_3DES_WK_INDEX = 0x36;
    public static final int BASE_DES_WK_INDEX = 0xA0;
}

/*
 * Shared byte and int codes for the device protocols: frame ids and end markers that
 * ZeroOneProtocol branches on, command bytes for several device protocols, and int selectors for
 * keys, algorithms and text alignment. Values of 0x80 and above carry a (byte) cast because Java
 * bytes are signed; 0xF4, for instance, is stored as -12, which still compares equal to the same
 * byte read from a frame buffer.
 */
package com.dorvovan.external.utils;

public class Constant {
    /**
     * ZeroOneProtocol branches on FRAMEID_SOH, FRAMEID_TEXT, FRAMEID_KEY_TEXT, FRAMEID_KEY_ORDER,
     * FRAMEID_KEY_EXTTEXT and FRAMEID_ETX; changing any of them changes what parse accepts and
     * what form writes.
     */
    public static final byte FRAMEID_SOH = 0x01; // 报文头
    public static final byte FRAMEID_TEXT = 0x10; // 明文数据
    public static final byte FRAMEID_ORDER = 0x11; // 电子签名单字节命令
    public static final byte FRAMEID_KEY_TEXT = 0x12; // 数据密钥共用通道
    public static final byte FRAMEID_KEY_ORDER = 0x13; // 密码键盘和发卡器命令
    public static final byte FRAMEID_EXT_TEXT = 0x14;  //扩展的明文数据
    public static final byte FRAMEID_KEY_EXTTEXT = 0x15; // 扩展的带密钥的数据
    /**
     * FRAMEID_ETX, FRAME_ETX and MPOS_FRAME_ETX all hold 0x03.
     */
    public static final byte FRAMEID_ETX = 0x03; // 结束位
    public static final byte FRAMEID_EOT = 0x04; // 发卡器结束字段

    public static final byte CMD_EXEC_OK = (byte) 0xF4;	// 命令执行成功
    /**
     * CMD_DATA_OK and CMD_UPDATE_MK_OPERATE share 0x20, so one switch cannot use both as case
     * labels.
     */
    public static final byte CMD_DATA_OK = 0x20;		// 命令执行成功
    public static final byte CMD_DATA_ERR = 0x2F;		// 命令长度不合法
    public static final byte CMD_EXEC_ERR = (byte) 0xF3;// 命令执行失败
    public static final byte CMD_PIN_MODE = (byte) 0xE9;// 获取密码键盘类型
    public static final byte CMD_PIN_INPUT_OK = (byte) 0xE5; // 密码输入成功
    public static final byte CMD_PIN_ENCRYPT_ERR = (byte) 0xE4; // 密码输入成功但加密失败
    public static final byte CMD_PIN_CANCEL = (byte) 0xBC;		// 取消,timeout or 用户取消
    public static final byte CMD_GET_DEVICE_INFO = (byte) 0xAF;	// 获取key&pin设备信息
    public static final byte CMD_UPDATE_MK_OPERATE = 0x20;		// 更新主密钥操作模式
    public static final byte CMD_UPDATE_MK_MODE = (byte) 0xEE; // 安全密钥
    public static final byte CMD_NEW_DES_ENCRPYT = (byte)0x92;	// DES加密（包括3DES/DES）
    public static final byte CMD_NEW_DES_DECRPYT = (byte)0x93;	// DES解密（包括3DES/DES）
    public static final byte CMD_NEW_UPDATE_WK = (byte)0x91;		// 更新工作密钥
    public static final byte CMD_NEW_INPUT_PIN = (byte) 0xA5;	// 输入密码
    public static final byte CMD_NEW_CALC_MAC = (byte) 0xA6;	// 计算MAC
    public static final byte CMD_NEW_GET_RAND = (byte) 0xA7;	// 获取随机数
    public static final byte CMD_NEW_SM4_ENCRPYT = (byte) 0x96;	// SM4加密
    public static final byte CMD_NEW_SM4_DECRPYT = (byte) 0x97;	// SM4解密
    public static final byte CMD_NEW_AES_ENCRPYT = (byte) 0x94;	// AES加密
    public static final byte CMD_NEW_AES_DECRPYT = (byte) 0x95;	// AES解密
    public static final byte CMD_NEW_UPDATE_MK = (byte)0x90;	// 更新主密钥
    public static final byte CMD_CHECK_WK = (byte) 0xF2;		// 检查工作密钥
    public static final byte CMD_DECRYPT_WK = (byte) 0xF9;		// 解密保存的工作密钥
    public static final byte CMD_ENCRYPT_DES = (byte) 0xFA;		// 使用工作密钥加密
    public static final byte CMD_ENCRYPT_DES_ECB = (byte)0xCC;  // ECB加密
    public static final byte CMD_FLUSH_WK = (byte) 0xF8;		// 刷新工作密钥
    public static final byte CMD_UPDATE_TK = (byte) 0xBD;		// 更新传输密钥（用于对外传递PIN）
    public static final byte CMD_UPDATE_MK = (byte) 0xFB;		// 更新主密钥
    public static final byte CMD_SEND_RANDOM = (byte) 0x8B;		// 获取随机数
    public static final byte CMD_TRADE_AMOUNT = (byte) 0x8A;	// 获取交易金额

    /**
     * Several codes share a value: CMD_EXTEND_ACTIVE and CMD_EXTEND_DES_ENCRYPT are both 0x41,
     * CMD_EXTEND_EXCHANGE and CMD_EXTEND_DES_DECRYPT both 0x42, and CMD_EXTEND_DISPLAY equals
     * FRAME_CMD_SHAKE at 0xA0.
     */
    public static final byte CMD_EXTEND_ACTIVE = 0x41; // 激活
    /**
     * CMD_EXTEND_GET_SN is 0x04, the same value as FRAMEID_EOT and MPOS_FRAME_STX.
     */
    public static final byte CMD_EXTEND_GET_SN = 0x04; // 获取设备号
    public static final byte CMD_EXTEND_EXCHANGE = 0x42; // 下载密钥或者换密钥
    public static final byte CMD_EXTEND_DES_ENCRYPT = 0x41; // 使用设备号算法3DES加密
    public static final byte CMD_EXTEND_DES_DECRYPT = 0x42; // 使用设备号算法3DES解密
    public static final byte CMD_EXTEND_DISPLAY = (byte) 0xA0; // 显示指令
    public static final byte CMD_EXTEND_POWERON = 0x40; // 外设上电
    public static final byte CMD_EXTEND_POWEROFF = 0x43; // 外设掉电
    public static final byte CMD_EXTEND_SCAN = 0x60; // 读取磁条卡/IC卡
    public static final byte CMD_EXTEND_LED = 0x69; // 发卡器
    public static final byte CMD_EXTEND_WK_OPERATE = 0x21; // 设置工作密钥操作
    public static final byte CMD_EXTEND_DC = (byte) 0xDC;  // 获取MAC
    /**
     * ZeroOneProtocol.parse reads a second command byte after these two: for CMD_EXTEND_DD it is
     * counted in the length, for CMD_EXTEND_DB it is also the first data byte.
     */
    public static final byte CMD_EXTEND_DD = (byte) 0xDD;  // 参数结构体配置
    public static final byte CMD_EXTEND_DB = (byte) 0xDB;  // 读取外设流水
    public static final byte CMD_EXTEND_POWERON_OK = 0x46;  // 外设上电完成

    public static final byte CMD_CANCEL = (byte) 0x8C; // 取消操作
    /**
     * Each FRAME_RESP_ code is its FRAME_CMD_ code plus 0x10, such as 0xA2 to 0xB2, and
     * FRAME_ERR_SIGN_REQ is FRAME_CMD_SIGN_REQ plus 0x20.
     */
    public static final byte FRAME_CMD_INIT = (byte) 0xD0;
    public static final byte FRAME_RESP_INIT = (byte) 0xE0;
    public static final byte FRAME_CMD_SHAKE = (byte) 0xA0;
    public static final byte FRAME_RESP_SHAKE = (byte) 0xB0;
    public static final byte FRAME_CMD_LAST_RESULT = (byte) 0xA1;
    public static final byte FRAME_RESP_LAST_RESULT = (byte) 0xB1;
    public static final byte FRAME_CMD_SIGN_REQ = (byte) 0xA2;
    public static final byte FRAME_RESP_SIGN_REQ = (byte) 0xB2;
    public static final byte FRAME_ERR_SIGN_REQ = (byte) 0xC2;
    public static final byte FRAME_CMD_SIGN_FINISH = (byte) 0xA3;
    public static final byte FRAME_RESP_SIGN_FINISH = (byte) 0xB3;

    /**
     * FRAME_STX is 0x02 while the MPos start byte below is 0x04; both use 0x03 as the end byte.
     */
    public static final byte FRAME_STX = 0x02;
    public static final byte FRAME_ETX = 0x03;

    public static final byte MPOS_FRAME_STX = 0x04;
    public static final byte MPOS_FRAME_ETX = 0x03;
    public static final int MPOS_FRAME_MIN_LEN = 15;

    public static final byte MPOS_PACKAGE_TEXT = 0x00;
    public static final byte MPOS_PACKAGE_ACK = 0x01;

    public static final byte MPOS_CMD_CLASS_DEVICE = 0x1D;
    public static final byte MPOS_CMD_CLASS_DISPLAY = (byte) 0xA1;
    public static final byte MPOS_CMD_CLASS_SECURITY = (byte) 0xF1;
    /**
     * MPOS_CMD_CLASS_READER holds 0xD1, as do MPOS_CMD_SEARCH_CARD and MPOS_CMD_DEVICE_INFO.
     */
    public static final byte MPOS_CMD_CLASS_READER = (byte) 0xD1;
    public static final byte MPOS_CMD_CLASS_KEYBOARD = (byte) 0xB1;
    public static final byte MPOS_CMD_CLASS_ICC = (byte) 0xE1;

    public static final byte MPOS_CMD_BEEPER = 0x01;
    public static final byte MPOS_CMD_LED = 0x02;
    public static final byte MPOS_CMD_POWER_ON = 0x03;
    public static final byte MPOS_CMD_POWER_OFF = 0x04;
    public static final byte MPOS_CMD_TRANSMIT_APDU = 0x05;
    public static final byte MPOS_CMD_CANCEL = 0x08;
    public static final byte MPOS_CMD_CLOSE_BEEPER = 0x11;
    public static final byte MPOS_CMD_ENCRYPT_DECRYPT = (byte)0xD4;
    public static final byte MPOS_CMD_SEARCH_CARD = (byte)0xD1;
    /**
     * MPOS_CMD_CLOSE_READER and MPOS_CMD_INPUT_PIN share 0xD2.
     */
    public static final byte MPOS_CMD_CLOSE_READER = (byte)0xD2;
    public static final byte MPOS_CMD_UPDATE_WK = (byte)0xD7;
    public static final byte MPOS_CMD_UPDATE_ENCRYPT_WK = (byte)0xDA;
    public static final byte MPOS_CMD_INPUT_PIN = (byte)0xD2;
    public static final byte MPOS_CMD_CALC_MAC = (byte) 0xD5;
    public static final byte MPOS_CMD_UPDATE_MK = (byte)0xD6;
    public static final byte MPOS_CMD_MULTI_LINE = (byte)0xD8;
    public static final byte MPOS_CMD_DEVICE_INFO = (byte) 0xD1;

    /**
     * The int selectors below overlap across groups, e.g. DECRYPT, WORK_PIK, DES_KEY_FIRST,
     * MAC_ALG_CBC, ALG_SM4 and ALIGN_CENTER are all 1, so the compiler cannot catch one group's
     * constant passed where another is expected.
     */
    public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;
    public static final int WORK_PIK = 1; // 工作密钥PIK
    public static final int WORK_MAK = 2; // 工作密钥MAK
    public static final int WORK_TDK = 3; // 工作密钥TDK
    public static final int DES_KEY_ALL = 0;
    public static final int DES_KEY_FIRST = 1;
    public static final int DES_KEY_LAST = 2;
    public static final int MAC_ALG_ECB = 0; // ECB算法
    public static final int MAC_ALG_CBC = 1; // CBC算法
    public static final int MAC_ALG_X919 = 2; // x919算法

    public static final int ALG_DES = 0; //DES算法
    public static final int ALG_SM4 = 1; //SM4算法

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;


    public static final int BASE_3DES_MK_INDEX = 103; // 示例主密钥索引
    public static final int BASE_3DES_WK_INDEX = 54; // 示例工作密钥索引
    public static final int BASE_DES_WK_INDEX = 160; // 加密密钥索引
}

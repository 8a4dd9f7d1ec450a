package com.dorvovan.libcards;

/**
 * Process-wide holder for the native card-reader entry points; every method is a JNI call whose
 * int result is a status code, with 0 meaning success in the documented ones.
 */
public class CardsJni {

    /**
     * Eagerly created when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static CardsJni instance = new CardsJni();

    /**
     * Private so the shared instance is the only one; callers go through getInstance.
     */
    private CardsJni() {
    }

    /**
     * Always returns the same object, whichever thread asks.
     */
    public static CardsJni getInstance() {
        return instance;
    }

    /**
     * 射频控制命令
     */
    public native int RFCmdIoctl(int cmd, int[] inputParam, byte[] inBuf, int inLen, byte[] outBuf, int[] outLen);


    /**
     * M1卡初始化
     * @param mode
     *  0 = default mode
	 *  1 = value mode
     * @return  0 success
     * 			7 card no in antenna
     *  		35  authentication error
     */
    public native int sdkRFMFPInit(int mode);


    /**
     * M1卡认证秘钥
     * @param secNum : sector number.
     * @param pKey : 6bytes key.
     * @param keyType: A = 1, B = 4
     * @return  0 success
     * 			7 card no in antenna
     * 			35 wrong password
     */
    public native int sdkRFMFPAuthFirst(short secNum, byte[] pKey,char keyType);


    /**
     * M1卡认证另一块密钥
     * @param secNum ：Sector number(0x00 ~0x1F)
     * @return 0 success
     *  40 calling syntax. Card does not support the command. Command not allowed.
 				wrong parameters
     */
    public native int sdkRFMFPAuthNonFirst(short secNum, byte[] pKey);


    /**
     * M1卡读
     * 调用该接口之前,需要认证权限
     * @param cmd: A = 1, B = 4
     * @return 0 success
     * 失败：
     *      7 card no in antenna
     *      35 wrong password
     *      40 calling syntax. Card does not support the command. Command not allowed. Wrong parameters
     *      63 card has not been selected
     *
     */
    public native int sdkRFMFPRead(short startBlock, char klen, char mode, char cmd, char num, byte[] pKey, int numlen);


    /**
     * M1卡 写
     * @param num : 块号，指数据种类
     * @param mode : A = 1, B = 4
     * @param data : 数据块个数
     * @return 0 success
     * 失败：
     *  7 card no in antenna
     *  35 wrong password
     *  40 calling syntax. Card does not support the command. Command not allowed. Wrong parameters
     *  63 card has not been selected
     */
    public native int sdkRFMFPWrite(short num, char mode, char data, char len,byte[] secPwd,int pwdlen);


    /**
     * MF 加密数据操作
     * @param sector ：Sector number(0x00~0x1F/0x00~0x3F);
     * @param bySrcBlock : Source block number(0x00~0x0F)
     * @return 0: success
     * 9 : fail
     * 17: If incompatible or operation fails, such as value block expired
     * 18: Overflow
     * 19: Underflow
     * 25: No value file
     * Related with key
     * 35: Wrong password
     * Related with block or card parameters
     * 40: calling syntax. Card does not support the command. Command not allowed. Wrong parameters;
     * 56: Not used
     * Related with environment
     * 7: card no in antenna
     * 63: card has not been selected
     * 64: Not found
     */
    public native int sdkRFMFPTransfer(short sector, char bySrcBlock);

    /**
     * MF 卡取消选择
     * @return 0: success;
     *  9 : fail
     */
    public native int sdkRFMFPDeselect();


    /**
     * MIFARE卡数值减
     * @return 0: success
     * 失败：
     * 9 : fail 17: If incompatible or operation fails, such as
     * 18: Overflow
     * 19: Underflow
     * 35: Wrong password
     * 40: calling syntax. Card does not support the command. Command not allowed. Wrong parameters;
     * 56: Not used
     * 7: card no in antenna
     * 64: Not found
     */
    public native int sdkRFMFPDecValue(short sector, int value, char klen, char laddr);

    /**
     * MIFARE卡数值增
     * @param sector ：Sector number(0x00~0x1F/0x00~0x3F);
     * @return 0: success 9 : fail 17: If incompatible or operation fails, such as value block expired
     * 35: Wrong password
     * 40: calling syntax. Card does not support the command. Command not allowed. Wrong parameters;
     * 56: Not used
     * 7: card no in antenna 64: Not found
     */
    public native int sdkRFMFPIncValue(short sector, int value, char klen, char laddr);

    /**
     * 功能:MIFARE卡数值读
     * 参数：value-读出数值的缓冲区,4字节序
     * @return 0执行成功 other 失败
     *  失败：
     * 9: exec failed
     * 17:If incompatible or operation fails, such asvalue block expired
     * 25: Not a value file
     * 63: card has not been selected
     */
    public native int sdkRFMFPReadValue(short slot,int[] value);

    /**
     * 功能:MIFARE卡数值写
     * @param value:数值变量
     * @return 0执行成功 other 失败
     * 失败：
     * 9: exec failed
     * 17:If incompatible or operation fails, such asvalue block expired
     * 25： Not a value file
     * 18： Overflow
     * 19: Underflow
     * related with parameters
     * 35: Wrong password
     * 40: calling syntax. Card does not support the command. Command not allowed. Wrong parameters;
     * related with environment
     * 7: card no in antenna
     * 63: card has not been selected
     * 64: Not found
     */
    public native int sdkRFMFPWriteValue(short slot, int value);

    /**
     * Returns the native status code; the Mifare Plus calls above document 0 as success, and later
     * authenticated reads or writes presumably need a fresh authentication after this.
     */
    public native int sdkRFMFPResetAuth();
    /**
     * The char argument is passed through to native code unchanged; Java chars are unsigned
     * 16-bit, so values above 0xFF are not narrowed here.
     */
    public native int sdkRFMFPCommitPerso(char hotp);
    /**
     * versionLen is a one-element array used as an out parameter; the caller reads the returned
     * length from index 0, and versionInfo must be allocated by the caller large enough
     * beforehand.
     */
    public native int sdkRFMFPGetVersion(byte[]versionInfo,int[]versionLen);
    /**
     * Same out-parameter pattern: pBuffer is caller-allocated and pLength[0] carries the length
     * back.
     */
    public native int sdkRFMFPGetOriginalitySig(byte[] pBuffer,int[] pLength);
    /**
     * MF 个人化写 数组 定长
     */
    public native int sdkRFMFPWritePerso(short block,byte[] pData,int len);
    /**
     * Several byte arrays are filled by native code; bufferLength tells native code how many bytes
     * of buffer to use, so it must not exceed buffer.length.
     */
    public native int sdkRFMFPVcSupportLast(byte[]firstCode,byte[] buffer,char bufferLength,byte[] pCID,byte[]pBroken,byte[]pHDATA);

    /**
     * Ultralight 读 定长
     * @return
     *
     * 0 the program has ran successfully.
     * 9 A general program failure has occurred. Call the function again.
     * 2 There is no card in the antenna field or the card has been removed from the antenna field.
     * 1 There is no card in the antenna field. Call the function again after another card has entered the antenna field.
     * 35 It is not authenticated successfully.
     * Please check whether the settings of the authenticated secret key is
     * correct.
     * 40 The calling syntax is wrong. Command not allowed. The specified card
     * does not support this command. It might be caused by wrong parameters. Calling
     * the function
     * 49 The validation of a value block is not valid.
     * 63 Others.
     *
     */
    public native int sdkRFMFUltralightRead(char startPage,byte[] StartPwd);
    /**
     * Writes one page; pData is caller-supplied and its required size is set by native code, not
     * checked here.
     */
    public native int sdkRFMFUltralightWrite(char pageNum,byte[] pData);
    /**
     * Reads pages startPage through endPage into headData, which must already be big enough for
     * that range.
     */
    public native int sdkRFMFUltralightFastRead(char startPage,char endPage,byte[]headData);


    /**
     * Ultralight
     * @return 0 the program has ran successfully.
     *  9 A general program failure has occurred.. Call the function again.
     *  2 There is no card in the antenna field or the card has been removed from the antenna field.
     *  64 The specified card is not found
     *  35 It is not authenticated successfully.<br>
     *  Please check whether the settings of the authenticated secret key is correct.
     *  40 The calling syntax is wrong. Command not allowed. The specified card does not support this command. It might be caused by wrong parameters. Calling the function.
     *  -1 the other unknown error.
     */
    public native int  sdkRFMFUltralightCPWDAuth(byte[] pwd);
    /**
     * Compatibility write path for Ultralight; arguments go to native code unchecked.
     */
    public native int  sdkRFMFUltralightCompatibilityWrite(char startPage,byte[]pData);
    /**
     * The trailing note gives 8 bytes for ucData, and len[0] returns the length actually written.
     */
    public native int  sdkRFMFUltralightGetVesion(byte[] ucData,int[]len);//len = 8
    /**
     * checkTearingResult is an out buffer filled by native code.
     */
    public native int  sdkRFMFUltralightCheckTearingEvent(char ucPage,byte[] checkTearingResult);
    /**
     * Counter number and increment are passed straight through; no range check happens in Java.
     */
    public native int  sdkRFMFUltralightIncrCNT(char ucCNTNum,int CNTValue);
    /**
     * pData receives the counter bytes and must be allocated by the caller.
     */
    public native int  sdkRFMFUltralightReadCNT(char ucCNTNum,byte[] pData);
    /**
     * ucPACK is an out buffer for the acknowledgement returned after password authentication.
     */
    public native int  sdkRFMFUltralightEV1PWDAuth(byte[]ucPWD,byte[]ucPACK);

    /**
     * signature is an out buffer; both arrays must be non-null before the call.
     */
    public native int  sdkRFMFUltralightReadSig(byte[] ucAddressed,byte[]signature);
    /**
     * Ultralight counterpart of sdkRFMFPVcSupportLast; ucBroken is filled by native code.
     */
    public native int  sdkRFMFUltralightVCSL(byte[]firstCode,byte[] buffer,byte[]ucBroken);




    /**
     * Select, stay quiet and reset-to-ready change the tag state used by the other 15693 calls, so
     * their order matters.
     */
    public native int  sdkRF15693Select();
    public native int  sdkRF15693KeepCalm();  //Stay Quiet
    public native int  sdkRF15693ResetReady();
    public native int  sdkRF15693Read(char ucAddressed,char ucNum,byte[]pbuff);
    public native int  sdkRF15693Write(char ucAddressed, char ucNum,byte[]pData);
    /**
     * blockNum is the number of blocks to move; pData must hold blockNum blocks of the tag's block
     * size.
     */
    public native int  sdkRF15693ReadMulti(char ucAddressed, char ucNum,char blockNum,byte[]pData);
    public native int  sdkRF15693WriteMulti(char ucAddressed, char ucNum,char blockNum,byte[]pData);
    /**
     * pData receives one security-status entry per requested block.
     */
    public native int  sdkRF15693ReadSafetyInfo(char ucAddressed, char ucNum,byte[]pData);//Read multiple blocks security status
    /**
     * Locking is permanent on ISO 15693 tags; later writes to that block fail.
     */
    public native int  sdkRF15693LockBlock(char uucAddressed);
    /**
     * Like the AFI lock below, this is irreversible on the tag.
     */
    public native int  sdkRF15693LockDsfid();
    public native int  sdkRF15693WriteDsfid(char ucDSFID);
    public native int  sdkRF15693WriteAfi(char ucAFI);
    public native int  sdkRF15693LockAfi();
    public native int  sdkRF15693ReadSystemInfo(byte[]pData);
    /**
     * rLen is passed by value, so the response length cannot come back through it; the caller has
     * to rely on rBuff contents and the returned code.
     */
    public native int  sdkRFCmdPassThrought(int SlotType,byte[] pData,int iLen,byte[]rBuff,int rLen);

}

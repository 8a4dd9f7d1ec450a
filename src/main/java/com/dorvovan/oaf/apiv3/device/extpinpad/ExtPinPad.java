/*
 * Declares the operations of an external PIN pad set up with an index and serial settings: master
 * and work key loading, calculations under those keys, MAC, PIN and amount entry, its LCD, LEDs
 * and beeper, and DUKPT key handling. Results come back as int status codes, strings or byte
 * arrays. Several operations also have a listener form that reports a status code and a payload
 * through a callback interface.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

import com.dorvovan.oaf.apiv3.device.pinpad.DukptAESGenerateKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.serialport.SerialCfgEntity;

/**
 * 外置密码键盘
 */
public interface ExtPinPad {
    void initExtPinPad(int index, SerialCfgEntity serialCfg);

    /**
     * Loads a master key given in plain form. The next overload takes the key in cipher form
     * instead, with a KEK index, a cipher mode and an IV.
     */
    int writeMasterKey(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, byte[] mKeyPlain);

    int writeMasterKey(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, int kekKeyIdx, byte[] mKeyIV, byte[] mKeyCipher);

    /**
     * Takes the same master index and work key type pair that isKeyExist queries and calcByWorkKey
     * uses.
     */
    int writeWorkKey(int mKeyIdx, WorkKeyTypeEnum wKeyType, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] mKeyPlain);

    boolean isKeyExist(int mKeyIdx, WorkKeyTypeEnum wKeyType);

    byte[] calcByMasterKey(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData);

    byte[] calcByWorkKey(int mKeyIdx, WorkKeyTypeEnum wKeyType, ExtPinPadKeyAlgTypeEnum algType, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData);

    /**
     * Unlike the other calculations it takes no ExtPinPadKeyAlgTypeEnum, only a
     * MacAlgorithmModeEnum, a cipher mode and an IV.
     */
    byte[] calcMac(int mKeyIdx, MacAlgorithmModeEnum macAlgMode, ExtPinPadCipherModeEnum mKeyMode, byte[] mKeyIV, byte[] srcData);

    /**
     * Returns an int and also takes an OnExtPinPadInputPinListener, whose onInputPinResult carries
     * its own retCode together with the PIN block.
     */
    int inputPin(int mKeyIdx, ExtPinPadKeyAlgTypeEnum algType, PinAlgorithmModeEnum pinAlgMode, int minLen, int maxLen, String cardNo, int timeout, OnExtPinPadInputPinListener listener);

    void backToMainScreen();

    String extPinPadGetSn();

    /**
     * Text is passed as raw bytes, together with the line, column, clear flag, display mode and
     * alignment.
     */
    int lcdShowText(int lineNo, int columnNo, boolean isClear, LcdDisplayModeEnum lcdDisplayModeEnum, LcdAlignEnum lcdAlignEnum, byte[] content);

    int lcdShowImage(int x, int y, int width, int height, String path);

    void lcdClean();

    int setLedLight(boolean led1, boolean led2, boolean led3, boolean led4);

    void beep(boolean on);

    ExtPinPadInfoEntity getExtPinPadInfo();

    /**
     * This form returns the entered amount as a String. The next form reports it through
     * OnExtPinPadInputAmountListener and adds a decimal digit count.
     */
    String inputAmount(int lineNo, int beginX, LcdDisplayModeEnum dispMode, LcdAlignEnum align, int timeout);

    void inputAmount(int line, int decimalDigit, LcdAlignEnum alignEnum, int timeout, OnExtPinPadInputAmountListener listener);

    /**
     * Returns an int here; the next form delivers the status and a single key byte through
     * OnExtPinPadKeyEchoListener.
     */
    int extPinPadKeyEcho(byte[] keyCode, int timeout);

    void extPinPadKeyEcho(byte[] keyCode, int timeout, OnExtPinPadKeyEchoListener listener);

    int extPinPadChangeMode(boolean mode);

    /**
     * Uses OnPinPadInputListener from the pinpad package, not one of the external pin pad
     * listeners.
     */
    int inputOfflinePin(int minLen, int maxLen, int timeout, OnPinPadInputListener pinPadListener);

    /**
     * dukptKeyType says whether dukptKey is a BDK or an IPEK, and ksn is supplied with it.
     */
    int dukptInjectKey(int keyIndex, DukptAlgorithmModeEnum dukptAlgType, DukptAESGenerateKeyTypeEnum dukptAesKeyType, DukptKeyTypeEnum dukptKeyType, byte[] dukptKey, byte[] ksn);

    byte[] dukptGetKsn(int keyIndex, DukptAlgorithmModeEnum dukptAlgType);

    int dukptIncreaseKsn(int keyIndex, DukptAlgorithmModeEnum dukptAlgType);

    int dukptInputPin(int keyIndex, DukptAlgorithmModeEnum algType, DukptAESGenerateKeyTypeEnum keyType, PinAlgorithmModeEnum pinFormat, String cardNumber, int minLen, int maxLen, int timeout, OnExtPinPadInputPinListener listener);

    /**
     * Integer-coded counterpart of the enum-based dukptInputPin above. It adds an LcdAlignEnum, a
     * line number and a content array.
     */
    int dukptInputPin(int keyIndex, int algType, int keyType, int pinFormat, String cardNumber, int minLen, int maxLen, int timeout, LcdAlignEnum lcdAlignEnum, int line, byte[] content, OnExtPinPadInputPinListener listener);

    byte[] dukptCalcMac(int keyIndex, DukptAlgorithmModeEnum dukptAlgType, DukptAESGenerateKeyTypeEnum dukptAesKeyType, MacAlgorithmModeEnum macAlgMode, byte[] srcData);

    /**
     * Uses the external pin pad's cipher mode and IV, but takes no DukptAESGenerateKeyTypeEnum,
     * unlike dukptCalcMac.
     */
    byte[] dukptEncrypt(int keyIndex, DukptAlgorithmModeEnum dukptAlgType, ExtPinPadCipherModeEnum cipherModeEnum, byte[] iv, byte[] srcData);
}

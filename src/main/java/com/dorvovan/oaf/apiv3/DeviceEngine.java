package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.DesfireHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1PlusCardHandler;
import com.dorvovan.oaf.apiv3.card.ntag.NTAGCardHandler;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightCCardHandler;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightEV1CardHandler;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPad;
import com.dorvovan.oaf.apiv3.device.led.LEDDriver;
import com.dorvovan.oaf.apiv3.device.mdb.gpio.GpioDriver;
import com.dorvovan.oaf.apiv3.device.mdb.led.MdbLEDDriver;
import com.dorvovan.oaf.apiv3.device.mdb.serialport.MdbSerialPortDriver;
import com.dorvovan.oaf.apiv3.device.numberkeyborad.NumberKeyborad;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.printer.QueuePrinter;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner2;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerial;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.apiv3.emv.EmvHandler2;
import com.dorvovan.oaf.apiv3.facedetect.FaceDevice;
import com.dorvovan.oaf.apiv3.hsm.HSMDevice;
import com.dorvovan.oaf.apiv3.platform.Platform;

/**
 * @brief 设备引擎：提供各设备对象及系统操作，通过 {@link APIProxy#getDeviceEngine(android.content.Context)} 获取
 **/
public interface DeviceEngine {

    Beeper getBeeper();

    LEDDriver getLEDDriver();

    Printer getPrinter();

    QueuePrinter getQueuePrinter();

    SerialPortDriver getSerialPortDriver(int serialPortNum);

    CardReader getCardReader();

    /**
     * CPUCardHandlerImpl keeps the slot it is given for its whole life, so a handler serves only
     * that one slot.
     */
    CPUCardHandler getCPUCardHandler(CardSlotTypeEnum cardSlotType);

    M1CardHandler getM1CardHandler();

    /**
     * MemoryCardHandlerImpl passes the slot's enum ordinal to the native calls. Reordering
     * CardSlotTypeEnum therefore changes which slot they address.
     */
    MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum cardSlotType);

    DesfireHandler getDesfireHandler();

    PinPad getPinPad();

    NumberKeyborad getNumberKeyborad();

    EmvHandler getEmvHandler(String emvHandlerType);

    EmvHandler2 getEmvHandler2(String emvHandlerType);

    Scanner getScanner();

    Scanner2 getScanner2();

    FaceDevice getFaceDevice();

    HSMDevice getHSMDevice();

    void setSystemClock(String dateTime);

    /**
     * Per OnAppOperatListener, the listener reports 0 on success and -1 on failure.
     */
    int installApp(String apkPath, OnAppOperatListener listener);

    /**
     * The listener follows the same 0 / -1 convention as installApp.
     */
    int uninstallApp(String packageName, OnAppOperatListener listener);

    /**
     * DeviceInfo is a bag of public fields. Any field the engine leaves unset reads as null, or
     * false for isSupportGM.
     */
    DeviceInfo getDeviceInfo();

    UltralightCCardHandler getUltralightCCardHandler();

    Rf15693CardHandler getRf15693CardHandler();

    /**
     * The example calls enableUsbCdc on the returned platform and then reads getUsbCdcStatus, so
     * callers rely on getting an object back here.
     */
    Platform getPlatform();

    UsbSerial getUsbSerial();

    UltralightEV1CardHandler getUltralightEV1CardHandler();

    NTAGCardHandler getNTAGCardHandler();

    MdbLEDDriver getMdbLEDDriver();

    MdbSerialPortDriver getMdbSerialPortDriver();

    M1PlusCardHandler getM1PlusCardHandler();

    GpioDriver getGpioDriver();

    ExtPinPad getExtPinPad();
}

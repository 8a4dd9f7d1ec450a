/*
 * Gives callers one entry point to the terminal's devices, card handlers, EMV handlers and system
 * functions, and builds each implementation on first request by loading it through reflection.
 * Every handle sits in a static field or static map, so all instances of this class share one
 * cache and one stored application context. The static initializer opens the native layer before
 * any instance exists. The constructor must have run with a non-null Context before the getters
 * are used, because every implementation is built with that context. The device-info path reads
 * native firmware data, system properties and /proc/version, and fills fixed EMV kernel strings
 * chosen by the normalized model name.
 */
package com.dorvovan.oaf.apiv3;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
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
import com.dorvovan.oaf.apiv3.executor.ExecutorFactory;
import com.dorvovan.oaf.apiv3.facedetect.FaceDevice;
import com.dorvovan.oaf.apiv3.hsm.HSMDevice;
import com.dorvovan.oaf.apiv3.jni.SmartPOSJni;
import com.dorvovan.oaf.apiv3.platform.Platform;
import com.obmelio.ddiinterface.Ddi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief DeviceEnging 接口实现类
 **/

class DeviceEngineImpl implements DeviceEngine {

    /**
     * Per-slot cache: each CardSlotTypeEnum value gets its own CPU card handler, built on the
     * first request for that slot and reused afterwards.
     */
    private static Map<CardSlotTypeEnum, CPUCardHandler> sCpuCardHandlerMap;
    private static Map<CardSlotTypeEnum, MemoryCardHandler> sMemoryCardHandlerMap;
    /**
     * Keyed by the handler-type string passed in, so each distinct type string gets its own
     * EmvHandler; EmvHandler2 objects live in a separate map, so the same string yields two
     * independent objects.
     */
    private static Map<String, EmvHandler> sEmvHandlerMap;
    private static Map<String, EmvHandler2> sEmvHandlerMap2;
    /**
     * One driver per serial port number; the int argument is autoboxed into the key.
     */
    private static Map<Integer, SerialPortDriver> sSerialPortDriverMap;
    /**
     * Single-instance device handles: each one stays null until its getter first builds it
     * successfully, and is then returned on every later call.
     */
    private static Beeper sBeeper;
    private static LEDDriver sLedDriver;
    private static Printer sPrinter;
    private static QueuePrinter sQueuePrinter;
    private static CardReader sCardReader;
    private static M1CardHandler sM1CardHandler;
    private static DesfireHandler sDesfireHandler;
    private static PinPad sPinPad;
    private static NumberKeyborad sNumberKeyborad;
    private static Scanner sScanner;
    private static Scanner2 sScanner2;
    private static FaceDevice sFaceDevice;
    private static HSMDevice sHsmDevice;
    private static UltralightCCardHandler sUltralightCCardHandler;
    private static Rf15693CardHandler sRf15693CardHandler;
    private static Platform sPlatform;
    private static UsbSerial sUsbSerial;
    private static UltralightEV1CardHandler sUltralightEV1CardHandler;
    private static NTAGCardHandler sNTAGCardHandler;
    private static MdbLEDDriver sMdbLEDDriver;
    private static MdbSerialPortDriver sMdbSerialPortDriver;
    private static M1PlusCardHandler sM1PlusCardHandler;
    private static GpioDriver sGpioDriver;
    private static ExtPinPad sExtPinPad;

    /**
     * @brief 需要提前获取全局的App Context
     * @param context app context
     */
    public DeviceEngineImpl(Context context) {
        super();
        // Only the application context is kept, so the cache never holds an Activity; mContext is
        // static, so a null argument returns early and leaves any context stored by an earlier
        // instance in place.
        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            LogUtils.error("Context is null");
            return;
        }
        // The helper is initialised with the context as passed in; setSystemClock later goes
        // through this helper's system manager.
        SystemServiceHelper.getInstance().init(context);

        final String pName = mContext.getPackageName();
        LogUtils.debug("Package name:{}", pName);
        // Writes a record of the package name and the SDK version on a separate, unnamed thread
        // that is never joined, so construction does not wait for that write.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DorvovanSdkVersion sdkVersion = new DorvovanSdkVersion();
                DorvovanSdkVersion.SmartSDKInfo smartSDKInfo = new DorvovanSdkVersion.SmartSDKInfo();
                smartSDKInfo.setpName(pName);
                smartSDKInfo.setsVersion(sdkVersion.getSdkVersion());
                sdkVersion.getDorvovanPackageUtil().writeSdkInfo(smartSDKInfo);
            }
        }).start();
    }

    static {
        // Runs once when the class loads, before any constructor: it starts the native layer and
        // sets a fixed timeout on it, so every later Ddi call in this class relies on this block
        // having run.
        Ddi.ddi_ddi_sys_init();
        Ddi.ddi_sys_set_timeout(30000);
        // These singletons are touched only so that they are created at class load rather than on
        // first use.
        SmartPOSJni.getInstance();
        ExecutorFactory.getInstance();
        // The caches are created here, so the getters can call get() on them without null checks.
        sSerialPortDriverMap = new HashMap<>();
        sCpuCardHandlerMap = new HashMap<>();
        sMemoryCardHandlerMap = new HashMap<>();
        sEmvHandlerMap = new HashMap<>();
        sEmvHandlerMap2 = new HashMap<>();
    }
    /**
     * Static because every implementation built by the getters needs it; it stays null until a
     * constructor receives a non-null Context.
     */
    private static Context mContext = null;


    /**
     * Builds an instance through a declared, possibly non-public constructor that matches argTypes
     * exactly; argObj must line up with argTypes in count and order. Any reflection failure is
     * printed and null is returned, so each caller treats null as "not built yet".
     */
    private <T> T newInstance(Class<T> t, Class<?>[] argTypes, Object[] argObj) {
        Constructor<T> constructor = null;
        T ret = null;
        try {
            // getDeclaredConstructor matches parameter types exactly, so a constructor taking int
            // is found only through int.class, not Integer.class.
            constructor = t.getDeclaredConstructor(argTypes);
            constructor.setAccessible(true);
            // An InvocationTargetException from the implementation's constructor lands in the
            // catch below and also yields null.
            ret = t.cast(constructor.newInstance(argObj));
            constructor.setAccessible(false);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public Beeper getBeeper() {
        // Builds the object under the lock, so two threads calling at the same time create it
        // once. If construction fails, the field stays null and the next call tries again.
        synchronized (this) {
            if (null == sBeeper) {
                try {
                    // Class.forName returns an untyped Class, so Beeper.class.cast enforces the
                    // type: an implementation class that does not implement Beeper throws
                    // ClassCastException here, which is not caught.
                    sBeeper = Beeper.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.beeper.BeeperImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return sBeeper;
    }

    @Override
    public LEDDriver getLEDDriver() {
        synchronized (this) {
            if (null == sLedDriver) {
                try {
                    sLedDriver = LEDDriver.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.led.LEDDriverImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sLedDriver;
    }

    @Override
    public Printer getPrinter() {
        synchronized (this) {
            if (null == sPrinter) {
                try {
                    sPrinter = Printer.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.printer.PrinterImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sPrinter;
    }

    @Override
    public QueuePrinter getQueuePrinter() {
        synchronized (this) {
            if (null == sQueuePrinter) {
                try {
                    sQueuePrinter = QueuePrinter.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.printer.QueuePrinterImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sQueuePrinter;
    }

    @Override
    public SerialPortDriver getSerialPortDriver(int serialPortNum) {
        synchronized (this) {
            // A port whose earlier attempt stored null is rebuilt on the next call, because get()
            // also returns null for a key mapped to null.
            if (null == sSerialPortDriverMap.get(serialPortNum)) {
                try {
                    SerialPortDriver serialPortDriver = SerialPortDriver.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriverImpl"),
                            new Class[]{Context.class, int.class}, new Object[]{mContext, serialPortNum}));
                    // The result is stored even when newInstance returned null; the get() check
                    // above keeps that from blocking later retries.
                    sSerialPortDriverMap.put(serialPortNum, serialPortDriver);
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        // Read outside the lock; it returns the driver cached for this port number, or null if
        // building it failed.
        return sSerialPortDriverMap.get(serialPortNum);
    }

    @Override
    public CardReader getCardReader() {
        synchronized (this) {
            if (null == sCardReader) {
                try {
                    sCardReader = CardReader.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.reader.CardReaderImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sCardReader;
    }

    @Override
    public CPUCardHandler getCPUCardHandler(CardSlotTypeEnum cardSlotType) {
        synchronized (this) {
            // A null slot type returns null at once, so no entry is ever stored under a null key.
            if (null == cardSlotType) {
                return null;
            }
            // Each slot is built separately; for example, two different slot values lead to two
            // CPUCardHandlerImpl objects, each built with its own slot value.
            if (null == sCpuCardHandlerMap.get(cardSlotType)) {
                try {
                    CPUCardHandler cpuCardHandler = CPUCardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandlerImpl"),
                            new Class[]{Context.class, CardSlotTypeEnum.class},
                            new Object[]{mContext, cardSlotType}));
                    sCpuCardHandlerMap.put(cardSlotType, cpuCardHandler);
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sCpuCardHandlerMap.get(cardSlotType);
    }

    @Override
    public M1CardHandler getM1CardHandler() {
        synchronized (this) {
            if (null == sM1CardHandler) {
                try {
                    sM1CardHandler = M1CardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.mifare.M1CardHandlerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sM1CardHandler;
    }

    @Override
    public MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum cardSlotType) {
        synchronized (this) {
            if (null == cardSlotType) {
                return null;
            }
            // Same per-slot caching as the CPU card handlers, but kept in a separate map, so a
            // slot can have both kinds of handler at once.
            if (null == sMemoryCardHandlerMap.get(cardSlotType)) {
                try {
                    MemoryCardHandler memoryCardHandler = MemoryCardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandlerImpl"),
                            new Class[]{Context.class, CardSlotTypeEnum.class}, new Object[]{mContext, cardSlotType}));
                    sMemoryCardHandlerMap.put(cardSlotType, memoryCardHandler);
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sMemoryCardHandlerMap.get(cardSlotType);
    }

    @Override
    public DesfireHandler getDesfireHandler() {
        synchronized (this) {
            if (null == sDesfireHandler) {
                try {
                    sDesfireHandler = DesfireHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.mifare.DesfireHandlerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sDesfireHandler;
    }

    @Override
    public PinPad getPinPad() {
        synchronized (this) {
            if (null == sPinPad) {
                try {
                    sPinPad = PinPad.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.pinpad.PinPadImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sPinPad;
    }


    @Override
    public NumberKeyborad getNumberKeyborad() {
        // Logged at error level on each call, not only when creation fails.
        LogUtils.error("getNumberKeyborad");
        synchronized (this) {
            if (null == sNumberKeyborad) {
                try {
                    sNumberKeyborad = NumberKeyborad.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.numberkeyboard.NumberKeyboradImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    LogUtils.error("ClassNotFoundException");
                }
            }
        }
        return sNumberKeyborad;
    }




    @Override
    public EmvHandler getEmvHandler(String emvHandlerType) {
        LogUtils.error("getEmvHandler");
        synchronized (this) {
            // Fails fast with IllegalStateException when no context has been stored, before the
            // type argument is checked, instead of building a handler with a null context.
            if (null == mContext) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            // TextUtils.isEmpty covers both null and "", so neither type string creates or looks
            // up a handler.
            if (TextUtils.isEmpty(emvHandlerType)) {
                return null;
            }
            // Handlers are cached by exact string, so type strings that differ only in case get
            // separate handlers.
            if (null == sEmvHandlerMap.get(emvHandlerType)) {
                try {
                    EmvHandler emvHandler = EmvHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.emv.EmvHandlerImpl"),
                            new Class[]{Context.class, String.class}, new Object[]{mContext, emvHandlerType}));
                    sEmvHandlerMap.put(emvHandlerType, emvHandler);
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sEmvHandlerMap.get(emvHandlerType);
    }

    @Override
    public EmvHandler2 getEmvHandler2(String emvHandlerType) {
        LogUtils.error("getEmvHandler2");
        synchronized (this) {
            if (null == mContext) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (TextUtils.isEmpty(emvHandlerType)) {
                return null;
            }
            // Same flow as getEmvHandler but uses the second map and the second implementation
            // class; the log line marks each time a new handler is built.
            if (null == sEmvHandlerMap2.get(emvHandlerType)) {
                LogUtils.error("====new EmvHandler2=====");
                try {
                    EmvHandler2 emvHandler = EmvHandler2.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.emv.EmvHandler2Impl"),
                            new Class[]{Context.class, String.class}, new Object[]{mContext, emvHandlerType}));
                    sEmvHandlerMap2.put(emvHandlerType, emvHandler);
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sEmvHandlerMap2.get(emvHandlerType);
    }

    @Override
    public Scanner getScanner() {
        synchronized (this) {
            if (null == mContext) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            // The context check above makes scanner, face device and EMV handlers throw without a
            // context, while the other getters pass null into the implementation's constructor.
            if (null == sScanner) {
                try {
                    sScanner = Scanner.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.scanner.ScannerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sScanner;
    }

    @Override
    public Scanner2 getScanner2() {
        synchronized (this) {
            if (null == mContext) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (null == sScanner2) {
                try {
                    sScanner2 = Scanner2.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.scanner.Scanner2Impl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sScanner2;
    }

    @Override
    public FaceDevice getFaceDevice() {
        synchronized (this) {
            if (null == mContext) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (null == sFaceDevice) {
                try {
                    sFaceDevice = FaceDevice.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.facedetect.FaceDeviceImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sFaceDevice;
    }

    @Override
    public HSMDevice getHSMDevice() {
        synchronized (this) {
            if (null == sHsmDevice) {
                try {
                    sHsmDevice = HSMDevice.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.hsm.HSMDeviceImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore the exception
                }
            }
        }
        return sHsmDevice;
    }

    @Override
    public void setSystemClock(String dateTime) {
        // Unlike the getters, no lock is taken here; the context check only enforces the setup
        // order, and the helper itself is what sets the time.
        if (null == mContext) {
            throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
        }
        // Null input, and any string shorter than 14 characters, returns without error or log;
        // longer strings are passed on unchanged.
        if (null == dateTime || dateTime.length() < 14) {
            return;
        }

        try {
            // Any exception from the system service is printed and logged, so the caller gets no
            // signal that setting the time failed.
            SystemServiceHelper.getInstance().getSystemManager().setSysTime(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("setSystemClock service error");
        }
    }

    @Override
    public int installApp(final String apkPath, final OnAppOperatListener listener) {
        // Returns -2 for a bad argument without touching the executor; the listener must be
        // non-null because the result only reaches the caller through it.
        if (TextUtils.isEmpty(apkPath) || null == listener) {
            return -2;
        }
        // The install runs on the shared executor, so 0 means only that the job was queued; the
        // listener later receives 0 on success or -1 on failure, on an executor thread.
        ExecutorFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = AppOpHideMgr.installHideApp(mContext, apkPath);
                listener.onOperatResult(ret ? 0 : -1);
            }
        });
        return 0;
    }

    @Override
    public int uninstallApp(final String packageName, final OnAppOperatListener listener) {
        if (TextUtils.isEmpty(packageName) || null == listener) {
            return -2;
        }
        // Same contract as installApp: -2 for a bad argument, 0 once queued, and 0 or -1 delivered
        // to the listener when the work finishes.
        ExecutorFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = AppOpHideMgr.unInstallHideApp(mContext, packageName);
                listener.onOperatResult(ret ? 0 : -1);
            }
        });
        return 0;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();

        String osVersion = Build.VERSION.RELEASE;
        String model = getModel();
        String sn = "";
        byte[] sik = new byte[64];
        // The native call fills a 64-byte buffer; the serial number is converted only on a zero
        // return, otherwise sn stays the empty string.
        int result = Ddi.ddi_sys_read_dsn(sik);
        if (result == 0) {
            sn = ByteUtils.asciiByteArray2String(sik);
        }
        String ksn = KsnUtils.getKSN();
        String firmWareVer = Utils.getProperty("ro.product.firmware");
        String kernelVer = getKernelVersion();
        deviceInfo.sn = sn;
        deviceInfo.ksn = ksn;
        deviceInfo.osVer = osVersion;
        deviceInfo.model = model;
        deviceInfo.firmWareVer = firmWareVer;
        deviceInfo.kernelVer = kernelVer;
        deviceInfo.sdkVer = "3.07.002";
        deviceInfo.vendor = "dorvovan";
        // Both firmware version reads may block for 200 ms each when the native layer answers -2,
        // so a single getDeviceInfo call can take noticeably longer than usual.
        deviceInfo.spCoreVersion = getK21CoreVersion();
        deviceInfo.spBootVersion = getK21BootVersion();
        try {
            byte[] thk88Version = new byte[64];
            int len = 64;
            // Only the return code of this read is used; the version bytes themselves are
            // discarded.
            result = Ddi.ddi_thk88_read_version(thk88Version, len);
            // Only a zero result sets the flag to true; if the call throws or the native library
            // lacks the method (NoSuchMethodError), the assignment never runs and the field keeps
            // its default from DeviceInfo.
            deviceInfo.isSupportGM = result == 0;
        } catch (Exception e) {
            // ignore the exception
        } catch (NoSuchMethodError e) {
            // ignore the error
        }
        // Null here means the model did not match any known name in getEmvKernelVersion, not that
        // the read failed.
        deviceInfo.emvKernelVersionInfo = getEmvKernelVersion(model);
        // Reads the firmware property again and may call getModel a second time; see
        // getFirmwareFullVersion for how the string is built.
        deviceInfo.firmWareFullVersion = getFirmwareFullVersion();
        return deviceInfo;

    }

    @Override
    public UltralightCCardHandler getUltralightCCardHandler() {
        synchronized (this) {
            if (null == sUltralightCCardHandler) {
                try {
                    sUltralightCCardHandler = UltralightCCardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.ultralight.UltralightCCardHandlerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sUltralightCCardHandler;
    }

    @Override
    public Rf15693CardHandler getRf15693CardHandler() {
        synchronized (this) {
            if (null == sRf15693CardHandler) {
                try {
                    sRf15693CardHandler = Rf15693CardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandlerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sRf15693CardHandler;
    }

    @Override
    public Platform getPlatform() {
        synchronized (this) {
            if (null == sPlatform) {
                try {
                    sPlatform = Platform.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.platform.PlatformImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sPlatform;
    }

    @Override
    public UsbSerial getUsbSerial() {
        synchronized (this) {
            if (null == sUsbSerial) {
                try {
                    sUsbSerial = UsbSerial.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.usbserial.UsbSerialImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sUsbSerial;
    }

    @Override
    public UltralightEV1CardHandler getUltralightEV1CardHandler() {
        synchronized (this) {
            if (null == sUltralightEV1CardHandler) {
                try {
                    sUltralightEV1CardHandler = UltralightEV1CardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.ultralight.UltralightEV1CardHandlerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sUltralightEV1CardHandler;
    }

    @Override
    public NTAGCardHandler getNTAGCardHandler() {
        synchronized (this) {
            if (null == sNTAGCardHandler) {
                try {
                    sNTAGCardHandler = NTAGCardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.ntag.NTAGCardHandlerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sNTAGCardHandler;
    }

    @Override
    public MdbLEDDriver getMdbLEDDriver() {
        synchronized (this) {
            if (null == sMdbLEDDriver) {
                try {
                    sMdbLEDDriver = MdbLEDDriver.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.mdb.led.MdbLEDDriverImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sMdbLEDDriver;
    }

    @Override
    public MdbSerialPortDriver getMdbSerialPortDriver() {
        synchronized (this) {
            if (null == sMdbSerialPortDriver) {
                try {
                    sMdbSerialPortDriver = MdbSerialPortDriver.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.mdb.serialport.MdbSerialPortDriverImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sMdbSerialPortDriver;
    }

    @Override
    public M1PlusCardHandler getM1PlusCardHandler() {
        synchronized (this) {
            if (null == sM1PlusCardHandler) {
                try {
                    sM1PlusCardHandler = M1PlusCardHandler.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.card.mifare.M1PlusCardHandlerImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sM1PlusCardHandler;
    }

    @Override
    public GpioDriver getGpioDriver() {
        synchronized (this) {
            if (null == sGpioDriver) {
                try {
                    sGpioDriver = GpioDriver.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.mdb.gpio.GpioDriverImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sGpioDriver;
    }

    @Override
    public ExtPinPad getExtPinPad() {
        synchronized (this) {
            if (null == sExtPinPad) {
                try {
                    sExtPinPad = ExtPinPad.class.cast(newInstance(Class.forName("com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPadImpl"),
                            new Class[]{Context.class}, new Context[]{mContext}));
                } catch (ClassNotFoundException e) {
                    // ignore
                }
            }
        }
        return sExtPinPad;
    }

    /**
     * @brief 读取 /proc/version 获取 Linux 内核版本
     * @return 内核版本信息，获取失败返回空字符串
     **/
    private String getKernelVersion(){
        String strVersion = "";
        InputStream is = null;

        // A missing file returns "" at once, before any reader is created, so the finally block
        // below never sees a null stream.
        try {
            is = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return strVersion;
        }

        // Lines are joined without separators, so a multi-line file becomes one string;
        // /proc/version normally holds a single line anyway.
        BufferedReader os = new BufferedReader(new InputStreamReader(is), 8192);
        String content = "";
        String line = "";
        try {
            while (null != (line = os.readLine())) {
                content += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                // Closing the reader also closes the wrapped stream, so the second close acts on
                // an already closed stream.
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            if (!TextUtils.isEmpty(content)) {
                // Skips past the first "version " (8 characters) and then cuts at the next space.
                // Example: "Linux version 4.9.118 (builder@host) ..." gives indexOf = 6, tail from
                // index 14, result "4.9.118".
                String tail = content.substring(content.indexOf("version ") + 8);
                // If the tail has no space, indexOf returns -1 and substring(0, -1) throws
                // IndexOutOfBoundsException, which is caught, so the method returns "".
                strVersion = tail.substring(0, tail.indexOf(" "));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return strVersion;
    }


    /**
     * 获取K21Boot 版本
     * */
    private String getK21BootVersion(){
        String sRet;
        byte[] ucVer = new byte[50];
        // The second argument to the native call is 0 here and 2 in getK21CoreVersion; that value
        // is the only difference between the two methods.
        int ulLen = 0;
        int iRet = Ddi.ddi_sys_get_firmwarever(ucVer, ulLen);
        // On -2 the call is retried once after 200 ms; the retry's return code is not checked, so
        // whatever the buffer holds after it is converted.
        if (iRet == -2){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LogUtils.error("getk21BootVersion error", e);
                // Restores the interrupt flag that Thread.sleep cleared, so code further up can
                // still see the interruption; the retry still runs.
                Thread.currentThread().interrupt();
            }
            Ddi.ddi_sys_get_firmwarever(ucVer, ulLen);
        }
        // The 50-byte buffer is read only up to its first zero byte, so an untouched, all-zero
        // buffer yields "".
        sRet = bytearrayToCharString(ucVer);
        LogUtils.debug("k21BootVersion:{}", sRet);
        return sRet;
    }


    /**
     * 获取K21Core 版本
     * */
    private String getK21CoreVersion(){
        String sRet;
        byte[] ucVer = new byte[50];
        int ulLen = 2;
        // Same retry pattern as the boot version read: one extra call after 200 ms when the first
        // returns -2.
        int iRet = Ddi.ddi_sys_get_firmwarever(ucVer, ulLen);
        if (iRet == -2){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LogUtils.error("getK21CoreVersion error", e);
                Thread.currentThread().interrupt();
            }
            Ddi.ddi_sys_get_firmwarever(ucVer, ulLen);
        }
        sRet = bytearrayToCharString(ucVer);
        LogUtils.debug("k21CoreVersion:{}", sRet);
        return sRet;

    }

    /**
     * byteArray 转String
     * */
    private String bytearrayToCharString(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte valueText : value) {
            // Stops at the first zero byte, so the buffer acts as a C-style terminated string;
            // with no zero byte the whole array is converted.
            if (valueText == (char) 0) {
                break;
            }
            sb.append((char) valueText);
        }
        return sb.toString();
    }

    private EmvKernelVersionInfo getEmvKernelVersion(String model) {

        // Null or empty model returns null, the same result as an unknown model.
        if (TextUtils.isEmpty(model)) {
            return null;
        }

        EmvKernelVersionInfo emvKernelVersionInfo = new EmvKernelVersionInfo();
        // This default is overwritten in every matched branch below, and the object is discarded
        // on the final else, so it never reaches the caller.
        emvKernelVersionInfo.emvContactL1KernelVersion = "N3-IFM Version V1.0";

        // Names are compared case-insensitively and in pairs that share one set of strings; "n3"
        // and "CM3" both land here.
        if (model.equalsIgnoreCase("N3") || model.equalsIgnoreCase("CM3")) {
            emvKernelVersionInfo.emvContactL1KernelVersion = "N3-IFM Version V1.0";
            emvKernelVersionInfo.emvContactlessL1KernelVersion = "N3-PCD Version V1.0";
            emvKernelVersionInfo.emvContactKernelVersion = "XGD-EMVL2 Version V4.3f";
            emvKernelVersionInfo.emvPayPassKernelVersion = "MCLKERNEL V3.1.1";
            emvKernelVersionInfo.emvPayWaveKernelVersion = "XGDVCPS Version 1.0";
            emvKernelVersionInfo.emvJcbKernelVersion = "";
            emvKernelVersionInfo.emvExpressPayKernelVersion = "XGD Expresspay L2 V3.1";
            emvKernelVersionInfo.emvDiscoverKernelVersion = "XGD-DPAS";
            emvKernelVersionInfo.emvUnionPayKernelVersion = "XGD qpboc L2";
            emvKernelVersionInfo.emvRupayKernelVersion = "";
            emvKernelVersionInfo.emvPureKernelVersion = "";
            emvKernelVersionInfo.emvMirKernelVersion = "XGDN3SW V1.0";
        } else if (model.equalsIgnoreCase("N5") || model.equalsIgnoreCase("CM5")) {
            emvKernelVersionInfo.emvContactL1KernelVersion = "N5-IFM Version V1.0";
            emvKernelVersionInfo.emvContactlessL1KernelVersion = "N5 PCD Version V1.0";
            emvKernelVersionInfo.emvContactKernelVersion = "XGD-EMVL2 Version V4.3f";
            emvKernelVersionInfo.emvPayPassKernelVersion = "XGD-MCL V3.1";
            emvKernelVersionInfo.emvPayWaveKernelVersion = "XGDVCPS V1.0";
            emvKernelVersionInfo.emvJcbKernelVersion = "XGD-J/Speedy";
            emvKernelVersionInfo.emvExpressPayKernelVersion = "XGD Expresspay L2 V3.1";
            emvKernelVersionInfo.emvDiscoverKernelVersion = "XGD-DPAS";
            emvKernelVersionInfo.emvUnionPayKernelVersion = "XGD qPBOC L2 Ver 2018";
            emvKernelVersionInfo.emvRupayKernelVersion = "XGD qSPARC";
            emvKernelVersionInfo.emvPureKernelVersion = "PURE CL v1.0";
            emvKernelVersionInfo.emvMirKernelVersion = "XGDN5SW V1.0";
        } else if (model.equalsIgnoreCase("N6") || model.equalsIgnoreCase("CM5-x")) {
            emvKernelVersionInfo.emvContactL1KernelVersion = "N6-IFM Version V1.0";
            emvKernelVersionInfo.emvContactlessL1KernelVersion = "N6 Version V1.0";
            emvKernelVersionInfo.emvContactKernelVersion = "XGD-EMVL2 Version V4.3f";
            emvKernelVersionInfo.emvPayPassKernelVersion = "MCLKERNEL V3.1.2";
            emvKernelVersionInfo.emvPayWaveKernelVersion = "XGDVCPS V1.0";
            emvKernelVersionInfo.emvJcbKernelVersion = "XGD-J/Speedy";
            emvKernelVersionInfo.emvExpressPayKernelVersion = "XGD Expresspay L2 V3.1";
            emvKernelVersionInfo.emvDiscoverKernelVersion = "XGD-DPAS";
            emvKernelVersionInfo.emvUnionPayKernelVersion = "XGD qPBOC L2 Ver 2018";
            emvKernelVersionInfo.emvRupayKernelVersion = "";
            emvKernelVersionInfo.emvPureKernelVersion = "";
            emvKernelVersionInfo.emvMirKernelVersion = "";
        } else if (model.equalsIgnoreCase("N86")) {
            emvKernelVersionInfo.emvContactL1KernelVersion = "N86 V1.0";
            emvKernelVersionInfo.emvContactlessL1KernelVersion = "N86 V1.0";
            emvKernelVersionInfo.emvContactKernelVersion = "XGD-EMVL2 Version V4.3f";
            emvKernelVersionInfo.emvPayPassKernelVersion = "XGD-MCL V3.1";
            emvKernelVersionInfo.emvPayWaveKernelVersion = "XGDVCPS 1.0";
            emvKernelVersionInfo.emvJcbKernelVersion = "XGD-J/Speedy";
            emvKernelVersionInfo.emvExpressPayKernelVersion = "XGD Expresspay L2 V3.1";
            emvKernelVersionInfo.emvDiscoverKernelVersion = "XGDN86SWV10 V1.0";
            emvKernelVersionInfo.emvUnionPayKernelVersion = "XGD qPBOC L2 Ver 2018";
            emvKernelVersionInfo.emvRupayKernelVersion = "";
            emvKernelVersionInfo.emvPureKernelVersion = "XGD-PURE V1.0";
            emvKernelVersionInfo.emvMirKernelVersion = "";
        } else if (model.equalsIgnoreCase("N82")) {
            emvKernelVersionInfo.emvContactL1KernelVersion = "N82 V1.0";
            emvKernelVersionInfo.emvContactlessL1KernelVersion = "N82-PCD V1.0";
            emvKernelVersionInfo.emvContactKernelVersion = "XGD-EMVL2 Version V4.3f";
            emvKernelVersionInfo.emvPayPassKernelVersion = "XGD-MCL V3.1";
            emvKernelVersionInfo.emvPayWaveKernelVersion = "XGDVCPS V1.0";
            emvKernelVersionInfo.emvJcbKernelVersion = "XGD-J/Speedy";
            emvKernelVersionInfo.emvExpressPayKernelVersion = "XGD Expresspay L2 V3.1";
            emvKernelVersionInfo.emvDiscoverKernelVersion = "XGDN82SW-PCD V1.0";
            emvKernelVersionInfo.emvUnionPayKernelVersion = "XGD qPBOC L2 Ver 2018";
            emvKernelVersionInfo.emvRupayKernelVersion = "";
            emvKernelVersionInfo.emvPureKernelVersion = "XGD-PURE V1.0";
            emvKernelVersionInfo.emvMirKernelVersion = "";
        } else if (model.equalsIgnoreCase("N96")) {
            emvKernelVersionInfo.emvContactL1KernelVersion = "N96 V1.0";
            emvKernelVersionInfo.emvContactlessL1KernelVersion = "N96-PCD V1.0";
            emvKernelVersionInfo.emvContactKernelVersion = "XGD-EMVL2 Version V4.3f";
            emvKernelVersionInfo.emvPayPassKernelVersion = "XGD-MCL V3.1";
            emvKernelVersionInfo.emvPayWaveKernelVersion = "XGDVCPS V1.0";
            emvKernelVersionInfo.emvJcbKernelVersion = "XGD-J/Speedy";
            emvKernelVersionInfo.emvExpressPayKernelVersion = "XGD Expresspay L2 V3.1";
            emvKernelVersionInfo.emvDiscoverKernelVersion = "XGDN96SW-PCD V1.0";
            emvKernelVersionInfo.emvUnionPayKernelVersion = "XGD qPBOC L2 Ver 2018";
            emvKernelVersionInfo.emvRupayKernelVersion = "";
            emvKernelVersionInfo.emvPureKernelVersion = "XGD-PURE V1.0";
            emvKernelVersionInfo.emvMirKernelVersion = "";
        } else if (model.equalsIgnoreCase("UN20")) {
            emvKernelVersionInfo.emvContactL1KernelVersion = "UN20 V1.0";
            emvKernelVersionInfo.emvContactlessL1KernelVersion = "UN20-PCD V1.0";
            emvKernelVersionInfo.emvContactKernelVersion = "XGD-EMVL2 Version V4.3f";
            emvKernelVersionInfo.emvPayPassKernelVersion = "XGD-MCL V3.1";
            emvKernelVersionInfo.emvPayWaveKernelVersion = "XGDVCPS V1.0";
            emvKernelVersionInfo.emvJcbKernelVersion = "XGD-J/Speedy";
            emvKernelVersionInfo.emvExpressPayKernelVersion = "XGD Expresspay L2 V3.1";
            emvKernelVersionInfo.emvDiscoverKernelVersion = "XGDUN20SW-PCD V1.0";
            emvKernelVersionInfo.emvUnionPayKernelVersion = "XGD qPBOC L2 Ver 2018";
            emvKernelVersionInfo.emvRupayKernelVersion = "";
            emvKernelVersionInfo.emvPureKernelVersion = "XGD-PURE V1.0";
            emvKernelVersionInfo.emvMirKernelVersion = "";
        } else {
            // Any other model name returns null, not a partly filled object.
            return null;
        }

        return emvKernelVersionInfo;
    }

    private String getModel() {
        // The vendor type property takes priority; Build.MODEL is the fallback only when that
        // property is empty or missing.
        String model = Utils.getProperty("ro.xgd.type");
        LogUtils.debug("getModel model = {}", model);
        if (TextUtils.isEmpty(model)){
            model = android.os.Build.MODEL;
            LogUtils.debug("getModel ro.xgd.type == null");
        }
        // Normalizes names containing "N5" or "N6" in any case; for example "n5 pro" becomes "N5".
        // The N6 check runs second, so a name containing both ends up as "N6".
        if (model.toUpperCase().contains("N5")){
            model = "N5";
        }
        if (model.toUpperCase().contains("N6")){
            model = "N6";
        }
        LogUtils.debug("getModel model = {}", model);
        return model;
    }

    private String getFirmwareFullVersion() {
        String firmwareVer1=Utils.getProperty("ro.product.firmware");
        String firmwareVer2=Utils.getProperty("ro.xgd.custom.name");
        String firmwareVer3=Utils.getProperty("ro.custom.version");
        StringBuilder firmware = new StringBuilder();
        // Pattern is firmware + "_" + custom name + custom version, each part falling back to a
        // default. Example: firmware "V2.1", both custom properties empty and model "N5" give
        // "V2.1_N5000001".
        firmware.append(TextUtils.isEmpty(firmwareVer1) ? "v1.0.0" : firmwareVer1).append("_");
        // Nothing separates this part from the next, so the name or model runs straight into the
        // custom version digits.
        firmware.append(TextUtils.isEmpty(firmwareVer2) ? getModel() : firmwareVer2);
        firmware.append(TextUtils.isEmpty(firmwareVer3) ? "000001" : firmwareVer3);

        LogUtils.debug("getFirmwareFullVersion firmware version = {}", firmware.toString());
        return firmware.toString();
    }
}

/*
 * Checks the device engine that APIProxy hands out. It is created once and kept, and its getters
 * return handlers and cache them. It builds DeviceInfo from system properties and the native
 * layer, sets the clock, and reports app installs through a listener. Getters that need a context
 * throw when there is none. The engine outlives single tests while Robolectric resets properties,
 * so tests set the properties they read or repeat the engine's own writes.
 */
package com.dorvovan.oaf.apiv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void engineStartsOnceAndRecordsTheSdkInfo() throws Exception {
        DeviceEngine engine = APIProxy.getDeviceEngine(app);
        assertSame(engine, APIProxy.getDeviceEngine(app));
        assertNotNull(SystemServiceHelper.getInstance().getSystemManager());
        // the engine is kept across tests, and Robolectric clears properties between them
        new DeviceEngineImpl(app);
        String property = "persist.sys.dorvovan.sdk." + app.getPackageName();
        for (int i = 0; i < 100 && Utils.getProperty(property).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("3.07.002", Utils.getProperty(property));
    }

    @Test
    public void everyImplementedDeviceIsHandedOutAndKept() {
        DeviceEngine engine = APIProxy.getDeviceEngine(app);
        Object[] devices = {
                engine.getBeeper(), engine.getLEDDriver(), engine.getPrinter(), engine.getQueuePrinter(), engine.getSerialPortDriver(1),
                engine.getCardReader(), engine.getCPUCardHandler(CardSlotTypeEnum.ICC1), engine.getM1CardHandler(),
                engine.getMemoryCardHandler(CardSlotTypeEnum.ICC1), engine.getPinPad(), engine.getNumberKeyborad(),
                engine.getEmvHandler2("app1"), engine.getScanner(), engine.getScanner2(), engine.getFaceDevice(),
                engine.getHSMDevice(), engine.getUltralightCCardHandler(), engine.getRf15693CardHandler(),
                engine.getPlatform(), engine.getUsbSerial(), engine.getUltralightEV1CardHandler(),
                engine.getNTAGCardHandler(), engine.getMdbLEDDriver(), engine.getMdbSerialPortDriver(),
                engine.getM1PlusCardHandler(), engine.getGpioDriver(), engine.getExtPinPad()};
        // The index in the message tells which of the 27 getters returned null.
        for (int i = 0; i < devices.length; i++) {
            assertNotNull("device " + i, devices[i]);
        }
        // The platform and the EMV handler for one app name come back as the same object on each
        // call. Serial ports and CPU card handlers are distinct per port and per slot. A null slot
        // or an empty app name yields null.
        assertSame(engine.getPlatform(), engine.getPlatform());
        assertSame(engine.getEmvHandler2("app1"), engine.getEmvHandler2("app1"));
        assertFalse(engine.getSerialPortDriver(1) == engine.getSerialPortDriver(2));
        assertFalse(engine.getCPUCardHandler(CardSlotTypeEnum.ICC1) == engine.getCPUCardHandler(CardSlotTypeEnum.RF));
        assertNull(engine.getCPUCardHandler(null));
        assertNull(engine.getEmvHandler2(""));
    }

    @Test
    public void deviceInfoComesFromTheNativeLayerAndProperties() {
        // Only type, serial number, KSN and firmware are set here; the SP versions, GM support and
        // EMV kernel version are expected with no property set.
        Utils.setProperty("ro.xgd.type", "N5S");
        Utils.setProperty("ro.serialno", "N5SN0001");
        Utils.setProperty("ro.xgd.ksn", "FFFF9876543210E00001");
        Utils.setProperty("ro.product.firmware", "v2.1");
        DeviceInfo info = APIProxy.getDeviceEngine(app).getDeviceInfo();
        // The model is N5 although the type property reads N5S. The full firmware version starts
        // with the firmware property and an underscore, followed by a further suffix.
        assertEquals("N5", info.model);
        assertEquals("N5SN0001", info.sn);
        assertEquals("FFFF9876543210E00001", info.ksn);
        assertEquals("v2.1", info.firmWareVer);
        assertEquals("v2.1_N5000001", info.firmWareFullVersion);
        assertEquals("3.07.002", info.sdkVer);
        assertEquals("SP-CORE V1.0.3", info.spCoreVersion);
        assertEquals("SP-BOOT V1.0.0", info.spBootVersion);
        assertTrue(info.isSupportGM);
        assertEquals("XGD-MCL V3.1", info.emvKernelVersionInfo.emvPayPassKernelVersion);
        // The kernel version is checked only where /proc/version can be read, and must then begin
        // with digits, a dot and digits.
        if (new File("/proc/version").canRead()) {
            assertTrue(info.kernelVer.matches("\\d+\\.\\d+\\S*"));
        }
        // With type X9 the EMV kernel version info is absent altogether.
        Utils.setProperty("ro.xgd.type", "X9");
        assertNull(APIProxy.getDeviceEngine(app).getDeviceInfo().emvKernelVersionInfo);
    }

    @Test
    public void setsTheClockAndIgnoresAShortTime() throws Exception {
        DeviceEngine engine = APIProxy.getDeviceEngine(app);
        // Robolectric's clock keeps the time SystemClock.setCurrentTimeMillis sets as its uptime.
        long before = SystemClock.uptimeMillis();
        // A four-character time is ignored and the clock stays as it was. A 14-digit
        // yyyyMMddHHmmss string is applied, and the expected value parses the same pattern in the
        // default time zone.
        engine.setSystemClock("2030");
        assertEquals(before, SystemClock.uptimeMillis());
        engine.setSystemClock("20301224183000");
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse("20301224183000").getTime(),
                SystemClock.uptimeMillis());
    }

    @Test
    public void installsAndUninstallsAppsThroughTheSystemService() throws Exception {
        DeviceEngine engine = APIProxy.getDeviceEngine(app);
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
        OnAppOperatListener listener = results::add;
        File apk = new File(app.getFilesDir(), "shop.apk");
        // createNewFile returns false when the file already exists, so isFile accepts that case.
        assertTrue(apk.createNewFile() || apk.isFile());

        // Each call returns 0 once the request is accepted, and the outcome arrives later on the
        // listener. That is 0 for the install and the first uninstall, and -1 for uninstalling a
        // package already gone or installing a missing file.
        assertEquals(0, engine.installApp(apk.getPath(), listener));
        assertEquals(Integer.valueOf(0), results.poll(5, TimeUnit.SECONDS));
        assertEquals(0, engine.uninstallApp("shop", listener));
        assertEquals(Integer.valueOf(0), results.poll(5, TimeUnit.SECONDS));
        assertEquals(0, engine.uninstallApp("shop", listener));
        assertEquals(Integer.valueOf(-1), results.poll(5, TimeUnit.SECONDS));
        assertEquals(0, engine.installApp(new File(app.getFilesDir(), "missing.apk").getPath(), listener));
        assertEquals(Integer.valueOf(-1), results.poll(5, TimeUnit.SECONDS));

        // An empty path or a null listener is refused at once with -2, and the listener is never
        // called.
        assertEquals(-2, engine.installApp("", listener));
        assertEquals(-2, engine.uninstallApp("shop", null));
    }

    @Test
    public void withoutAContextTheContextCheckingGettersThrow() throws Exception {
        // mContext is static, so clearing it affects every engine. The saved value is restored in
        // finally so later tests keep a working shared engine.
        Field context = DeviceEngineImpl.class.getDeclaredField("mContext");
        context.setAccessible(true);
        Object saved = context.get(null);
        try {
            context.set(null, null);
            // Construction with a null context succeeds; only the getters that check the context
            // throw.
            DeviceEngineImpl engine = new DeviceEngineImpl(null);
            assertThrows(IllegalStateException.class, engine::getScanner);
            assertThrows(IllegalStateException.class, () -> engine.setSystemClock("20301224183000"));
        } finally {
            context.set(null, saved);
        }
    }
}

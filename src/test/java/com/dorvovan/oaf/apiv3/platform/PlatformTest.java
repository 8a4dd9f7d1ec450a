/*
 * Exercises the Platform facade of the device engine under Robolectric: app install and uninstall,
 * system switches, power actions, image and firmware updates, and mobile-data slot events. Effects
 * are read back through the SystemServiceHelper singleton, Settings.Global, system properties and
 * Robolectric shadows. Listener results are collected in lists, while the return value of each
 * call is asserted on its own. The singleton lives across tests, so the install test restores the
 * field it clears.
 */
package com.dorvovan.oaf.apiv3.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.SystemServiceHelper;
import com.dorvovan.oaf.apiv3.Utils;
import com.dorvovan.oaf.apiv3.onMobileDataNetworkListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Platform platform = APIProxy.getDeviceEngine(app).getPlatform();

    @Test
    public void installsAndUninstallsWithTheServiceResultMapped() throws Exception {
        List<Integer> results = new ArrayList<>();
        File apk = new File(app.getFilesDir(), "menu.apk");
        // createNewFile returns false when the file is already there, so isFile accepts that case.
        // An empty file is enough for the install path.
        assertTrue(apk.createNewFile() || apk.isFile());
        // The return value only says the request was taken, and the outcome arrives through the
        // listener. A missing file still returns 0 but later reports -20102, and a second
        // uninstall of the removed package reports -20201.
        assertEquals(0, platform.installApp(apk.getPath(), results::add));
        assertEquals(0, platform.installApp(new File(app.getFilesDir(), "none.apk").getPath(), results::add));
        assertEquals(0, platform.uninstallApp("menu", results::add));
        assertEquals(0, platform.uninstallApp("menu", results::add));
        assertEquals(Arrays.asList(0, -20102, 0, -20201), results);
        BlockingQueue<Integer> installed = new ArrayBlockingQueue<>(1);
        // The engine's own installApp may answer on another thread, so a blocking queue with a
        // five-second poll waits for its result instead of a plain list.
        APIProxy.getDeviceEngine(app).installApp(apk.getPath(), installed::add);
        assertEquals(Integer.valueOf(0), installed.poll(5, TimeUnit.SECONDS));
        results.clear();
        assertEquals(0, platform.uninstallApp("menu", results::add));
        assertEquals("an app the engine installed is known to the platform", Arrays.asList(0), results);
        assertEquals(-2, platform.installApp(null, results::add));

        // Reflection clears the helper's private app manager to imitate a device without one. The
        // finally block puts the saved object back so later tests on the shared singleton still
        // have it.
        Field appManager = SystemServiceHelper.class.getDeclaredField("mAppManager");
        appManager.setAccessible(true);
        Object service = appManager.get(SystemServiceHelper.getInstance());
        appManager.set(SystemServiceHelper.getInstance(), null);
        try {
            assertEquals("no app manager to take the request", -1, platform.installApp(apk.getPath(), results::add));
            assertEquals(-1, platform.uninstallApp("menu", results::add));
        } finally {
            appManager.set(SystemServiceHelper.getInstance(), service);
        }
    }

    @Test
    public void systemSwitchesReachTheSystemService() {
        assertEquals(0, platform.enableUsbCdc());
        assertTrue(platform.getUsbCdcStatus());
        platform.disableUsbCdc();
        assertFalse(platform.getUsbCdcStatus());

        platform.enableAirplaneMode();
        assertTrue(platform.getAirplaneModeStatus());
        platform.disableAirplaneMode();
        assertFalse(platform.getAirplaneModeStatus());

        platform.enableMobileData();
        // A default of -1 makes the check fail when the setting was never written, instead of
        // passing on a missing value.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "mobile_data", -1));
        platform.disableDataRoaming();
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.DATA_ROAMING, -1));

        assertEquals(0, platform.disableHomeButton());
        assertFalse(SystemServiceHelper.getInstance().getSystemUIManager().isEnabled("home"));
        assertEquals(0, platform.enableHomeButton());
        assertTrue(SystemServiceHelper.getInstance().getSystemUIManager().isEnabled("home"));
        assertEquals(0, platform.disablePowerButton());
        assertFalse(SystemServiceHelper.getInstance().getSystemUIManager().isEnabled("power"));

        assertEquals(0, platform.setNtpServer("ntp.shop.invalid"));
        assertEquals("ntp.shop.invalid", Utils.getProperty("persist.backup.ntpServer"));
        // A value containing a semicolon and a space is refused with -2.
        assertEquals(-2, platform.setNtpServer("x; reboot"));

        platform.hideNavigationBar();
        // Robolectric resets the application for each test, so the first recorded broadcast here
        // is the one hideNavigationBar sent.
        Intent hide = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.hide_navigationbar", hide.getAction());
        assertEquals(1, hide.getIntExtra("disable_slide_out_navbar", 0));
    }

    @Test
    public void shutdownAndRebootByModel() {
        PowerManager power = app.getSystemService(PowerManager.class);
        // The model property picks the power path. N86 and N3 both shut down through
        // PowerManager.reboot with reason "-p", rebootDevice passes a null reason, and the shadow
        // lists the reasons in call order.
        Utils.setProperty("ro.xgd.type", "N86");
        assertEquals(0, platform.shutDownDevice());
        Utils.setProperty("ro.xgd.type", "N3");
        assertEquals(0, platform.shutDownDevice());
        assertEquals(0, platform.rebootDevice());
        assertEquals(Arrays.asList("-p", "-p", null), shadowOf(power).getRebootReasons());
        Utils.setProperty("ro.xgd.type", "X1");
        // A model outside the handled ones, such as X1, makes shutDownDevice return -1.
        assertEquals(-1, platform.shutDownDevice());
    }

    @Test
    public void firmwareAndBootImagesNeedTheirFiles() throws Exception {
        File logo = new File(app.getFilesDir(), "logo.bmp");
        assertTrue(logo.createNewFile() || logo.isFile());
        assertEquals(0, platform.updateBootLogo(logo.getPath()));
        assertEquals(-2, platform.updateBootAnimation(new File(app.getFilesDir(), "none.zip").getPath()));
        assertEquals(-2, platform.updateFirmware(new File(app.getFilesDir(), "none.zip").getPath()));
        // Only the file's existence is checked: an empty .bmp file is accepted as firmware, and
        // its path is recorded as the pending update.
        assertEquals(0, platform.updateFirmware(logo.getPath()));
        assertEquals(logo.getPath(), SystemServiceHelper.getInstance().getSystemManager().getPendingUpdate());
    }

    @Test
    public void mobileDataSlotChangesAreReported() {
        List<String> events = new ArrayList<>();
        platform.setNetworkStatusListener(new onMobileDataNetworkListener() {
            @Override
            public void onStatusChanged(Map status) {
            }

            @Override
            public void onStrengthChanged(Map strength) {
            }

            @Override
            public void onServiceStatusChanged(int slot, String serviceStatus) {
                events.add(slot + " " + serviceStatus);
            }
        });
        // Switching to slot 1 succeeds and reports "1 IN_SERVICE" through onServiceStatusChanged;
        // the other two callbacks are ignored here.
        assertEquals(0, platform.switchMobileDataNetwork(1));
        // Slot 3 is refused with -1 and adds no event. After stopNetworkStatusListener, the switch
        // to slot 0 is not reported either, which leaves one event.
        assertEquals(-1, platform.switchMobileDataNetwork(3));
        platform.stopNetworkStatusListener();
        platform.switchMobileDataNetwork(0);
        assertEquals(Arrays.asList("1 IN_SERVICE"), events);
    }
}

package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The caller's part: get the device engine, print the terminal's info, use one device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEngineExample {

    @Test
    public void run() {
        // Both properties are set before the engine is first fetched. Utils.setProperty returns
        // false instead of throwing when the call fails.
        Utils.setProperty("ro.xgd.type", "N86");
        Utils.setProperty("ro.serialno", "N86000123");
        // APIProxy keeps one engine per process, so later calls return this same engine.
        DeviceEngine engine = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication());

        DeviceInfo info = engine.getDeviceInfo();
        // emvKernelVersionInfo is dereferenced without a check, so this line needs getDeviceInfo
        // to fill it.
        System.out.println("model " + info.model + ", sn " + info.sn + ", firmware " + info.firmWareFullVersion
                + ", kernel " + info.kernelVer + ", secure processor " + info.spCoreVersion + " / " + info.spBootVersion
                + ", GM " + info.isSupportGM + ", contactless L1 " + info.emvKernelVersionInfo.emvContactlessL1KernelVersion);

        Platform platform = engine.getPlatform();
        // Enable runs before the status read, so the printed status is the one after enabling.
        platform.enableUsbCdc();
        System.out.println("platform " + platform.getClass().getSimpleName() + ": USB CDC on = " + platform.getUsbCdcStatus());
    }
}

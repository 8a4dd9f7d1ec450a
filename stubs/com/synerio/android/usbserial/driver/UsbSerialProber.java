// Stand-in for the outside USB-serial driver library (not served from Maven Central): only the
// members the SDK calls. Every USB device the UsbManager lists is taken as a serial device with
// one port.
package com.synerio.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                drivers.add(new UsbSerialDriver(device));
            }
        }
        return drivers;
    }
}

/*
 * Wraps a USB serial device behind CommInterface, using the usbserial prober library. getUsbCdc
 * returns an interface whose commOpen picks a driver, opens the device and its first port with the
 * serial settings held in the static fields; commWrite, commRead and commClearBuffer then use that
 * port, and commClose releases it. Each returned interface keeps its own port and connection, so
 * commOpen must run before the other calls, while the serial settings are shared by all of them.
 */
package com.dorvovan.external.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.synerio.android.usbserial.driver.UsbSerialDriver;
import com.synerio.android.usbserial.driver.UsbSerialPort;
import com.synerio.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DeviceHelper {
    /**
     * Read by commOpen when it runs, so setParameters affects only ports opened after it, on every
     * interface getUsbCdc has returned.
     */
    private static int mBaudRate = 115200;
    private static int mDataBits = 8;
    private static int mStopBits = 1;
    private static int mParity = 0;

    /**
     * Returns null only for a null context; no device is touched until commOpen.
     */
    public static CommInterface getUsbCdc(Context context, int vid, int pid) {
        if (context == null) {
            return null;
        }

        return new CommInterface() {
            UsbSerialPort port = null;
            UsbDeviceConnection connection = null;

            @Override
            public int commOpen() {
                UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                if (null != manager) {
                    manager.getDeviceList();
                }

                List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
                LogUtils.error("availableDrivers size = {}", availableDrivers.size());
                if (availableDrivers.isEmpty()) {
                    return -1;
                }

                // The first driver is the default: a single driver is used even if its IDs differ
                // from vid and pid, and with several the first is kept when none matches.
                UsbSerialDriver driver = availableDrivers.get(0);
                UsbDevice device = driver.getDevice();
                if (availableDrivers.size() > 1) {
                    for (int i = 0; i < availableDrivers.size(); i++) {
                        int productId = availableDrivers.get(i).getDevice().getProductId();
                        int vendorId = availableDrivers.get(i).getDevice().getVendorId();
                        LogUtils.error(String.format(Locale.US, "PID = %04X， VID = %04X", productId, vendorId));
                        if (productId == pid && vendorId == vid) {
                            driver = availableDrivers.get(i);
                            device = driver.getDevice();
                            break;
                        }
                    }
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    connection = manager.openDevice(device);
                } else {
                    connection = manager.openDevice(device);
                }
                // openDevice gives null when the device cannot be opened; -1 is then returned
                // before any port is chosen.
                if (connection == null) {
                    LogUtils.error("connection null");
                    return -1;
                }
                LogUtils.error("port size = {}", driver.getPorts().size());
                // Only the driver's first port is used.
                port = driver.getPorts().get(0);
                try {
                    port.open(connection);
                    port.setParameters(mBaudRate, mDataBits, mStopBits, mParity);
                } catch (IOException | NullPointerException e) {
                    LogUtils.error("a null object reference");
                    return -1;
                }
                return 0;
            }

            @Override
            public int commWrite(byte[] buffer, int timeoutMillis) {
                try {
                    port.write(buffer, timeoutMillis);
                } catch (IOException | NullPointerException e) {
                    LogUtils.error("commWrite(byte[], int)' on a null object reference");
                    return -1;
                }
                // Success returns the timeout passed in, not a byte count; any failure, including
                // a call before commOpen while port is null, returns -1.
                return timeoutMillis;
            }

            @Override
            public int commRead(byte[] buffer, int timeoutMillis) {
                try {
                    // Only the first ret bytes of buffer are filled; only those are logged, as
                    // hex.
                    int ret = port.read(buffer, timeoutMillis);
                    if (ret > 0) {
                        LogUtils.error("usb read ret = {} data = {}", ret, ByteUtils.byteArray2HexString(Arrays.copyOf(buffer, ret)));
                    }
                    return ret;
                } catch (IOException | NullPointerException e) {
                    LogUtils.error("commRead(byte[], int)' on a null object reference");
                    return -1;
                }
            }

            @Override
            public void commClearBuffer() {
                // Before commOpen or after commClose there is nothing to purge.
                if (port == null) {
                    return;
                }

                try {
                    port.purgeHwBuffers(true, true);
                } catch (IOException | NullPointerException | UnsupportedOperationException e) {
                    LogUtils.error("commClearBuffer()' on a null object reference");
                }
            }

            @Override
            public void commClose() {
                // Returns early unless commOpen set both, so repeated calls do nothing.
                if (connection == null || port == null) {
                    return;
                }

                try {
                    port.close();
                    connection.close();
                } catch (IOException | NullPointerException e) {
                    LogUtils.error("commClose()' on a null object reference");
                }
                // The fields are cleared even when close throws, so a later commOpen starts from
                // scratch.
                port = null;
                connection = null;
            }
        };
    }

    /**
     * No checks are made; the values are used as given by the next commOpen of any interface.
     */
    public static void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
        mBaudRate = baudRate;
        mDataBits = dataBits;
        mStopBits = stopBits;
        mParity = parity;
    }
}

/*
 * Runs USBReadThread and USBControlThread against DeviceConnection, a UsbDeviceConnection whose
 * bulk and control transfers take canned replies from two queues and return -1 once a queue is
 * empty. The read test expects the bulk reply and the input-report reply to reach the callback as
 * data events, then an end event after stopRead; events are read only after the main Looper is
 * idled, because the callbacks are expected to run there. The control test checks that the
 * callback receives the whole requested buffer and the transfer's byte count.
 */
package hk.jalvoria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbThreadsTest {

    /** A USB device's connection: bulk reads and control reads answer from queued replies. */
    private static class DeviceConnection extends UsbDeviceConnection {
        final Deque<byte[]> bulk = new ArrayDeque<>();
        final Deque<byte[]> control = new ArrayDeque<>();

        DeviceConnection() {
            super(null);
        }

        @Override
        public synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return answer(bulk, buffer);
        }

        @Override
        public synchronized int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            // a GET_REPORT is answered with the device's input report
            return value == USBReadThread.REPORT_TYPE_INPUT ? answer(control, buffer) : -1;
        }

        /**
         * Copies the whole reply into the caller's buffer, so a queued reply must be no longer
         * than that buffer or arraycopy throws; an empty queue returns -1 like a failed transfer.
         */
        private static int answer(Deque<byte[]> replies, byte[] buffer) {
            byte[] reply = replies.poll();
            if (reply == null) {
                return -1;
            }
            System.arraycopy(reply, 0, buffer, 0, reply.length);
            return reply.length;
        }
    }

    @Test
    public void readThreadHandsEachReadToTheLooperThreadAndEnds() throws Exception {
        DeviceConnection connection = new DeviceConnection();
        connection.bulk.add(new byte[]{1, 2, 3});
        connection.control.add(new byte[]{9});
        List<String> events = new ArrayList<>();
        // 0x81 has the direction bit set, so this is an IN bulk endpoint with 64-byte packets.
        USBReadThread thread = new USBReadThread(connection, new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0));
        thread.setCallback(new IUSBReadThreadCallback() {
            @Override
            public void onUSBDataReceive(byte[] data) {
                events.add("data " + java.util.Arrays.toString(data));
            }

            @Override
            public void onUSBEnd() {
                events.add("end");
            }

            @Override
            public void onUSBError(Exception e) {
                events.add("error");
            }
        });
        thread.start();
        // Waits up to about one second (100 times 10 ms) until the control reply has been taken,
        // so both reads have happened before the thread is stopped.
        for (int i = 0; i < 100 && !connection.control.isEmpty(); i++) {
            Thread.sleep(10);
        }
        thread.stopRead();
        thread.join(2000);
        // Idling the main Looper runs the callbacks posted there; without it events would stay
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(java.util.Arrays.asList("data [1, 2, 3]", "data [9]", "end"), events);
    }

    @Test
    public void controlThreadGivesTheBufferAndResult() throws Exception {
        DeviceConnection connection = new DeviceConnection();
        connection.control.add(new byte[]{0x12, 0x34});
        List<Object> results = new ArrayList<>();
        // Asks for 4 bytes; the queued reply has 2, so the buffer ends in two zeros and the result
        // is 2, and getting 2 rather than -1 shows 0x0100 matches REPORT_TYPE_INPUT in the
        // overridden controlTransfer.
        USBControlThread thread = new USBControlThread(connection, UsbConstants.USB_DIR_IN, 0x01, 0x0100, 0, 4, 100);
        thread.setCallback((buffer, result) -> {
            results.add(buffer);
            results.add(result);
        });
        thread.start();
        // No Looper is idled, so the test expects the callback to have run by the time join
        // returns.
        thread.join(2000);
        assertArrayEquals(new byte[]{0x12, 0x34, 0, 0}, (byte[]) results.get(0));
        assertEquals(2, results.get(1));
    }
}

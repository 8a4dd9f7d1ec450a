/*
 * Runs Star through discovery, print and open with a StarPrinter, each call settling through a
 * StarPromiseDelegate that records resolve or reject as a string in the settled queue. After each
 * call next() waits up to five seconds for that string, so a call that settles asynchronously is
 * still seen, and null means it never settled. The sequence checks that printing needs a prior
 * open, that printed bytes accumulate on the printer, and that an offline printer rejects both
 * print and open.
 */
package hk.jalvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarDeviceDiscoveryManager;
import com.starmicronics.stario10.StarPrinter;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarTest {

    private final BlockingQueue<String> settled = new LinkedBlockingQueue<>();

    private final StarPromiseDelegate delegate = new StarPromiseDelegate() {
        @Override
        public void resolve() {
            settled.add("resolved");
        }

        @Override
        public void reject(String message) {
            settled.add("rejected: " + message);
        }
    };

    private String next() throws InterruptedException {
        return settled.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void discoversOpensAndPrintsThroughThePromiseDelegate() throws Exception {
        Star star = new Star();
        StarDeviceDiscoveryManager discovery = star.createDiscovery(
                Arrays.asList(InterfaceType.Lan, InterfaceType.Usb), RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(InterfaceType.Lan, InterfaceType.Usb), discovery.getInterfaceTypes());

        StarPrinter printer = new StarPrinter(InterfaceType.Lan, "00:11:62:0A:0B:FC");
        star.print(printer, new byte[]{0x1B, 0x40}, delegate);
        assertEquals("rejected: Printer 00:11:62:0A:0B:FC is not open.", next());
        star.open(printer, delegate);
        assertEquals("resolved", next());
        star.print(printer, new byte[]{'O', 'K', 0x0A}, delegate);
        assertEquals("resolved", next());
        // Only the bytes from the print after open are held; the earlier rejected print added
        // nothing.
        assertEquals(Arrays.asList((byte) 'O', (byte) 'K', (byte) 0x0A), printer.printedData());

        printer.setOnline(false);
        star.print(printer, new byte[]{'X'}, delegate);
        assertTrue(next().startsWith("rejected: "));
        star.open(printer, delegate);
        assertEquals("rejected: Printer 00:11:62:0A:0B:FC is offline.", next());
        // Still 3 bytes, so the print rejected while offline added none.
        assertEquals(3, printer.printedData().size());
    }
}

package hk.jalvoria;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarPrinter;
import com.starmicronics.stario10.StarPrinterStatus;
import com.starmicronics.stario10.commandparser.StatusParser;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript layer's part: parse a printer's status reply, then open a printer and print a
 * few raw bytes through Star.
 */
@RunWith(RobolectricTestRunner.class)
public class StarIoExample {

    @Test
    public void run() throws Exception {
        StatusParser parser = new StatusParser();
        System.out.println("status request " + parser.getCommandBytes());
        // The four bytes are a sample status reply. The 4 passed after them is the number of bytes
        // supplied.
        System.out.println("parse " + parser.parse(Arrays.asList((byte) 0x10, (byte) 0x14, (byte) 0x10, (byte) 0x18), 4).getStatus());
        // This reads the status left behind by the parse call above, so the two calls must stay in
        // this order.
        StarPrinterStatus status = parser.getStatus();
        System.out.println("cover open " + status.getCoverOpen() + ", paper near empty " + status.getPaperNearEmpty());

        Star star = new Star();
        StarPrinter printer = new StarPrinter(InterfaceType.Lan, "00:11:62:0A:0B:FC");
        // The delegate may settle on another thread. This queue hands each outcome back to the
        // test thread in order.
        BlockingQueue<String> settled = new LinkedBlockingQueue<>();
        StarPromiseDelegate delegate = new StarPromiseDelegate() {
            @Override
            public void resolve() {
                settled.add("resolved");
            }

            @Override
            public void reject(String message) {
                settled.add("rejected: " + message);
            }
        };
        star.open(printer, delegate);
        // poll waits at most five seconds and prints null if the open has not settled by then.
        System.out.println("open " + settled.poll(5, TimeUnit.SECONDS));
        // print starts only after open has settled or timed out. The same delegate receives both
        // outcomes.
        star.print(printer, "Hello\n".getBytes(), delegate);
        System.out.println("print " + settled.poll(5, TimeUnit.SECONDS));
        System.out.println("printer got " + printer.printedData());
    }
}

/*
 * Tests TcpClient against a real ServerSocket on the loopback address, recording each
 * TcpClientListener callback as a string in a blocking queue that next() polls for up to five
 * seconds. start and send return an operation id, 0 for the connect and 1 for the first send, and
 * each operation later reports finished or error with that id, so the tests check both the order
 * of events and which id each carries. The cases are a normal connect, send, receive and peer
 * close; a connect to a port with no listener; and a send issued before the connect completes.
 */
package hk.jalvoria;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cz.zendefen.simplenetworking.TcpClientListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final TcpClientListener listener = new TcpClientListener() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onData(byte[] bytes) {
            events.add("data " + new String(bytes));
        }

        @Override
        public void onError(int id, String msg) {
            events.add("error " + id);
        }

        @Override
        public void onFinished(int id) {
            events.add("finished " + id);
        }
    };

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void connectsSendsReceivesAndReportsThePeerClosing() throws Exception {
        // Port 0 lets the system choose a free port, read back with getLocalPort.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpClient client = new TcpClient(listener);
            assertEquals(0, client.start("127.0.0.1", server.getLocalPort()));
            Socket peer = server.accept();
            assertEquals("connected", next());
            assertEquals("finished 0", next());

            assertEquals(1, client.send("ping"));
            assertEquals("finished 1", next());
            InputStream in = peer.getInputStream();
            byte[] buffer = new byte[4];
            int read = 0;
            // read may return fewer bytes than asked, so it loops until all four have arrived.
            while (read < 4) {
                read += in.read(buffer, read, 4 - read);
            }
            assertEquals("ping", new String(buffer));

            peer.getOutputStream().write("pong".getBytes());
            assertEquals("data pong", next());
            peer.close();
            // The peer closing is reported as an error with id -1, not with the connect's 0 or the
            // send's 1.
            assertEquals("error -1", next());
            client.dispose();
        }
    }

    @Test
    public void reportsAFailedConnectWithItsId() throws Exception {
        int port;
        // Closing the socket right after binding leaves a port that no longer listens, so the
        // connect fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        TcpClient client = new TcpClient(listener);
        assertEquals(0, client.start("127.0.0.1", port));
        // The failed connect is reported with id 0, the id start returned.
        assertEquals("error 0", next());
        client.dispose();
    }

    @Test(timeout = 30000)
    public void aSendQueuedWhileTheConnectWaitsGoesOutOnceConnected() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket first = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket second = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            // the server's accept queue is full, so the connect waits until the server accepts
            TcpClient client = new TcpClient(listener);
            client.start("127.0.0.1", server.getLocalPort());
            // The send gets id 1 even though the connect has not been accepted yet.
            assertEquals(1, client.send("ping"));
            // The pause gives the client time to issue its connect and queue the send while the
            // backlog is still full.
            Thread.sleep(300);
            server.accept().close();
            server.accept().close();
            // Accepting and closing the two earlier sockets drains the queue, so this third accept
            // returns the client's connection.
            Socket peer = server.accept();
            assertEquals("connected", next());
            assertEquals("finished 0", next());
            // finished 0 comes before finished 1, so the queued send completes only after the
            // connect.
            assertEquals("finished 1", next());
            byte[] buffer = new byte[4];
            int read = 0;
            while (read < 4) {
                read += peer.getInputStream().read(buffer, read, 4 - read);
            }
            assertEquals("ping", new String(buffer));
            peer.close();
            client.dispose();
        }
    }
}

/*
 * Runs a single TCP connection on a two-thread pool, so that connecting, writing, flushing and
 * closing never block the caller and each reports back through the listener. start, stop, send,
 * sendBinary and flush each take the next id from the shared counter, queue a task, and return the
 * id at once; later onFinished or onError carries that id, while errors from the read loop use -1.
 * After start connects, it queues the read loop, which keeps one pool thread for as long as the
 * connection lasts, so the other tasks share the second thread. Until the connect ends, those
 * tasks wait on the connect latch. Keep-alive and no-delay settings are stored, applied at once if
 * a socket exists, and applied again after start connects when enabled.
 */
package hk.jalvoria;

import android.os.Build;
import android.system.Os;

import cz.zendefen.simplenetworking.TcpClientListener;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TcpClient {

    /**
     * Level and option numbers passed to setsockopt to tune TCP keep-alive, on both the Os path
     * and the reflective path.
     */
    private static final int SOL_TCP = 6;
    private static final int TCP_KEEPIDLE = 4;
    private static final int TCP_KEEPINTVL = 5;
    private static final int TCP_KEEPCNT = 6;

    /**
     * Set either by the constructor that takes a socket or by the connect task in start, and
     * cleared by dispose; the pool threads read it.
     */
    private Socket mSocket;
    /** Open while a connect that start queued is running. */
    private volatile CountDownLatch mConnecting = new CountDownLatch(0);
    /**
     * The socket-taking constructor shares the caller's counter, so getAndIncrement hands out
     * distinct ids across every client built on that counter.
     */
    private AtomicInteger mId;
    private ExecutorService mExecutor;
    private TcpClientListener mListener;
    /**
     * A 512 KiB read buffer, allocated once per connection and reused by every read; onData
     * receives a trimmed copy, never this array.
     */
    private byte[] mBuffer;
    /**
     * The stored options let start apply them to a socket it creates later.
     */
    private boolean keepAlive;
    private boolean tcpNoDelay;
    private int idleTimeout;
    private int interval;
    private int count;

    /**
     * No socket exists until start is called, and ids begin at 0.
     */
    public TcpClient(TcpClientListener listener) {
        mListener = listener;
        mExecutor = Executors.newFixedThreadPool(2);
        mId = new AtomicInteger();
    }

    /**
     * Wraps a socket that is already connected and queues the read loop right away, so start is
     * not needed; the connect latch keeps count 0, so writes run without waiting.
     */
    public TcpClient(Socket s, AtomicInteger asyncId, TcpClientListener listener) {
        mListener = listener;
        mSocket = s;
        mId = asyncId;
        mExecutor = Executors.newFixedThreadPool(2);
        mBuffer = new byte[1024 * 512];
        receive();
    }

    public Socket getNativeSocket() {
        return mSocket;
    }

    /**
     * shutdown lets queued and running tasks finish without interrupting them, and closing the
     * socket makes a read blocked in the loop throw; nothing may be queued after this, because the
     * executor is null.
     */
    public void dispose() {
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {}
        }
        mSocket = null;
        mExecutor = null;
        mListener = null;
        mBuffer = null;
    }

    /**
     * idleTimeout and interval go unchanged to TCP_KEEPIDLE and TCP_KEEPINTVL, and count goes to
     * TCP_KEEPCNT; with no socket yet they are only stored.
     */
    public void setKeepAlive(boolean keepAlive, int idleTimeout, int interval, int count) {
        this.keepAlive = keepAlive;
        this.idleTimeout = idleTimeout;
        this.interval = interval;
        this.count = count;
        applyKeepAliveSettings();
    }

    /**
     * The three options are written even when keepAlive is false; any failure, including a stream
     * that is not a FileInputStream, is only printed.
     */
    private void applyKeepAliveSettings() {
        if (mSocket != null) {
            try {
                mSocket.setKeepAlive(keepAlive);
                FileInputStream fis = (FileInputStream) mSocket.getInputStream();
                FileDescriptor fd = fis.getFD();
                if (fd != null) {
                    // On API level 26 and up the public Os call is used; on older levels the same
                    // call is reached through the internal libcore Os object by reflection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Android 8.0 (Oreo) 和更高版本
                        Os.setsockoptInt(fd, SOL_TCP, TCP_KEEPIDLE, idleTimeout);
                        Os.setsockoptInt(fd, SOL_TCP, TCP_KEEPINTVL, interval);
                        Os.setsockoptInt(fd, SOL_TCP, TCP_KEEPCNT, count);
                    } else {
                        // Android 7.1 (Nougat) 和更低版本
                        Class<?> libCoreClass = Class.forName("libcore.io.Libcore");
                        Field osField = libCoreClass.getDeclaredField("os");
                        osField.setAccessible(true);
                        Object os = osField.get(libCoreClass);
                        Class<?> forwardingOsClass = Class.forName("libcore.io.ForwardingOs");
                        // The method is looked up on ForwardingOs but invoked on the current
                        // Libcore.os object, so that object must be a ForwardingOs; otherwise
                        // invoke throws and the catch below prints it.
                        Method setsockoptInt = forwardingOsClass.getDeclaredMethod("setsockoptInt", FileDescriptor.class, int.class, int.class, int.class);
                        setsockoptInt.invoke(os, fd, SOL_TCP, TCP_KEEPIDLE, idleTimeout);
                        setsockoptInt.invoke(os, fd, SOL_TCP, TCP_KEEPINTVL, interval);
                        setsockoptInt.invoke(os, fd, SOL_TCP, TCP_KEEPCNT, count);
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
        applyTcpNoDelaySettings();
    }

    /**
     * Does nothing when there is no socket; start calls it again after connecting if tcpNoDelay is
     * true.
     */
    private void applyTcpNoDelaySettings() {
        if (mSocket != null) {
            try {
                mSocket.setTcpNoDelay(tcpNoDelay);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the id before connecting. onConnected fires before reading begins, and
     * onFinished(id) means connected with the read loop queued, not closed. For example, on a new
     * client start returns 0 and a send queued right after returns 1.
     */
    public int start(String serverName, int port) {
        final int id = mId.getAndIncrement();
        final CountDownLatch connecting = new CountDownLatch(1);
        // Published before the task is queued, so a send, flush or stop that runs from now on
        // blocks until this connect succeeds or fails.
        mConnecting = connecting;
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connecting blocks this pool thread; operations queued meanwhile wait for it
                    // on the other thread.
                    mSocket = new Socket(serverName, port);
                    // Settings made before start found no socket and were only stored, so the
                    // enabled ones are applied to the new socket here.
                    if (keepAlive) {
                        applyKeepAliveSettings();
                    }
                    if (tcpNoDelay) {
                        applyTcpNoDelaySettings();
                    }
                    mListener.onConnected();
                    // Each connection gets a new buffer before the read loop is queued.
                    mBuffer = new byte[1024 * 512];
                    receive();
                    // Runs right after the read loop is queued, not when reading ends.
                    mListener.onFinished(id);
                } catch (IOException e) {
                    mListener.onError(id, e.getMessage());
                } finally {
                    // Opens the latch on both success and failure, so no waiting task blocks
                    // forever.
                    connecting.countDown();
                }
            }
        });
        return id;
    }

    /** Waits for a connect queued before, so an operation queued after it uses its socket. */
    private void awaitConnect() {
        try {
            mConnecting.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Closing the socket also makes the loop's blocked read throw, so onError(-1, ...) follows
     * this id's onFinished.
     */
    public int stop() {
        final int id = mId.getAndIncrement();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                awaitConnect();
                try {
                    mSocket.close();
                    mListener.onFinished(id);
                } catch (IOException e) {
                    mListener.onError(id, e.getMessage());
                }
            }
        });
        return id;
    }

    public int send(final String data) {
        final int id = mId.getAndIncrement();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                awaitConnect();
                try {
                    // getBytes uses the platform default charset; a failed write closes the
                    // socket, which ends the read loop too.
                    mSocket.getOutputStream().write(data.getBytes());
                    mListener.onFinished(id);
                } catch (IOException e) {
                    mListener.onError(id, e.getMessage());
                    try {
                        mSocket.close();
                    } catch (IOException ignored) {}
                }
            }
        });
        return id;
    }

    public int sendBinary(final byte[] data) {
        final int id = mId.getAndIncrement();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                awaitConnect();
                try {
                    // The bytes are written exactly as given, with no encoding step.
                    mSocket.getOutputStream().write(data);
                    mListener.onFinished(id);
                } catch (IOException e) {
                    mListener.onError(id, e.getMessage());
                    try {
                        mSocket.close();
                    } catch (IOException ignored) {}
                }
            }
        });
        return id;
    }

    /**
     * Runs in queue order after earlier writes on the same pool, so it flushes whatever they
     * wrote.
     */
    public int flush() {
        final int id = mId.getAndIncrement();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                awaitConnect();
                try {
                    mSocket.getOutputStream().flush();
                    mListener.onFinished(id);
                } catch (IOException e) {
                    mListener.onError(id, e.getMessage());
                }
            }
        });
        return id;
    }

    /**
     * Loops until a read fails. For example, if read returns 300, onData gets a new 300-byte array
     * copied from mBuffer[0..300).
     */
    private void receive() {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // read returns -1 at end of stream: reported as an error like a closed socket.
                        int count = mSocket.getInputStream().read(mBuffer);
                        if (count < 0) {
                            throw new IOException("Connection closed by peer");
                        }
                        byte[] bytes = Arrays.copyOfRange(mBuffer, 0, count);
                        mListener.onData(bytes);
                    }
                } catch (IOException e) {
                    // The read loop has no operation id, so -1 marks its errors, including end of
                    // stream; the socket is then closed.
                    mListener.onError(-1, e.getMessage());
                    try {
                        mSocket.close();
                    } catch (IOException ignored) {}
                }
            }
        });
    }
}

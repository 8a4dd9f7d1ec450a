/*
 * Polls a CommInterface on one background thread and turns its byte stream into frames for
 * observers. Registering the first observer starts a fixed-delay poll. Removing the last observer,
 * removing all, or a read result of -1 stops the poll and clears the buffer. Each poll appends
 * newly read bytes to a shared 5120-byte buffer and asks the subclass's parseFrame whether the
 * buffer starts with a complete frame. If it does, those bytes go to every observer and the rest
 * wait for later polls.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class BaseSubject implements Subject {
    private CommInterface mComm;
    private List<Observer> observers = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService mExecutorService = null;
    /**
     * Between polls the unparsed bytes sit in 0 to limit, with position parked at limit so the
     * next read appends after them.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(1024 * 5);
    private int mInitDelay = 10;
    private int mDelay = 50;

    protected BaseSubject(){}

    protected BaseSubject(CommInterface comm) {
        this.mComm = comm;
    }

    /**
     * Values are milliseconds. They take effect only when polling next starts; a running schedule
     * keeps its old delays.
     */
    public void setDelayTimer(int initDelay, int delay) {
        this.mDelay = delay;
        this.mInitDelay = initDelay;
    }

    /**
     * Return true only when the buffer starts with a complete frame, leaving position at its end,
     * since the loop delivers bytes 0 to position. On false an implementation may drop leading
     * bytes by compacting and flipping, keeping the rest in 0 to limit.
     */
    protected abstract boolean parseFrame(ByteBuffer data);

    @Override
    public synchronized void registerObserver(Observer o) {
        observers.add(o);
        if ((observers.size() == 1) && (mExecutorService == null))
            startReceive();
    }

    @Override
    public synchronized void removeObserver(Observer o) {
        if (observers.size() == 0)
            return;
        observers.remove(o);
        // Removing the last observer stops polling and clears any half-received data. Registering
        // and removing are synchronized, so a call that registers as another leaves always finds
        // polling running.
        if (observers.size() == 0)
            stopReceive();
    }

    // 主动注销观察者
    public synchronized void removeAllObserver() {
        if (observers.size() == 0)
            return;
        stopReceive();
        observers.clear();
    }

    // 观察者的响应方法
    @Override
    public void notifyObserver(byte[] data) {
        // Runs on the receive thread. The copy-on-write list lets observers be added or removed
        // while this loop iterates.
        for (Observer observer : observers) {
            observer.notify(data);
        }
    }

    private void startReceive() {
        mExecutorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "receive comm");
            }
        });
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                byte[] rtData = new byte[1024];
                int dataLen = mComm.commRead(rtData, 1024);
                // Skips parsing when nothing was read and nothing is pending: a cleared buffer has
                // limit equal to capacity, a fully consumed one has limit 0. Pending bytes are
                // still parsed with no new data, so a second frame that arrived with the first is
                // delivered on the next poll.
                if ((dataLen == 0) && ((buffer.limit() == buffer.capacity()) || (buffer.limit() == 0))) {
                    return;
                }

                LogUtils.error("dataLen: {}, limit = {}", dataLen, buffer.limit());
                if (dataLen == -1) {
                    // Shuts the executor down from its own thread and clears the buffer; observers
                    // stay registered.
                    stopReceive();
                    return;
                }

                // If appending would pass 5120 bytes, pending bytes are discarded. For example,
                // 5000 pending plus 200 read leaves only the new 200.
                if (buffer.capacity() < (buffer.position() + dataLen))
                    ((Buffer) buffer).clear();

                if (dataLen > 0) {
                    byte[] data = Arrays.copyOfRange(rtData, 0, dataLen);
                    LogUtils.error("接收: {}", ByteUtils.byteArray2HexString(data));
                    if (buffer.isReadOnly()) {
                        LogUtils.debug("buffer.isReadOnly");
                        ((Buffer) buffer).flip();
                    }
                    ((Buffer) buffer).limit(buffer.capacity());
                    // Position is at the old limit, so this appends after the pending bytes; the
                    // flip then exposes old plus new as 0 to limit.
                    buffer.put(data);
                    ((Buffer) buffer).flip();
                }

                if (!parseFrame(buffer)) {
                    LogUtils.debug("parseFrame false");
                } else {
                    // The frame is bytes 0 to position. Compact moves the remainder to the front,
                    // and flip restores the 0-to-limit form.
                    byte[] notifyData = new byte[buffer.position()];
                    ((Buffer) buffer).position(0);
                    buffer.get(notifyData);
                    buffer.compact();
                    ((Buffer) buffer).flip();
                    LogUtils.error("notify position: {}, limit = {}", buffer.position(), buffer.limit());
                    notifyObserver(notifyData);
                }

                // Parks position at limit for the next append; an empty buffer keeps position 0.
                if (buffer.limit() > 0)
                    ((Buffer) buffer).position(buffer.limit());
            }
        };
        mExecutorService.scheduleWithFixedDelay(runnable, mInitDelay, mDelay, TimeUnit.MILLISECONDS);
    }

    private void stopReceive() {
        if (mExecutorService != null)
            mExecutorService.shutdownNow();
        mExecutorService = null;
        ((Buffer) buffer).clear();
    }
}

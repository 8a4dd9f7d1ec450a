/*
 * Batches printer commands into transactions and sends them one after another. Callers stage
 * commands in transQueue, and handleTrans wraps them, after an init command, into a Trans at the
 * tail of the static transList, then calls sendTransData. sendTransData renders the head
 * transaction into one byte buffer, scaling, offsetting and rasterizing bitmaps, and writes it
 * over SPI or USB. Its print-result callback then either removes the transaction and sends the
 * next, or puts a saved copy back at the head. TransThread is a second path that hands commands to
 * IminPrintUtils.printQueueList and waits on lock until notifyThread.
 */
package com.galvedex.print.trans;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.galvedex.print.barcode.EscPosCommands;
import com.galvedex.print.model.Trans;
import com.galvedex.print.model.TransCommand;
import com.galvedex.print.serial.SerialStatus;
import com.galvedex.printerlib.Callback;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.interfaces.PrintResultCallback;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.BmpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;

public class TransManager {

    /**
     * This is the state given to the init command that handleTrans puts first in each transaction.
     */
    public final int noState = -1;
    public final static long SLEEP_MILLIS = 5;

    /**
     * 线程是否启动标志
     */
    public boolean running = false;

    public String tag = "TransManager";

    public static TransManager instance;

    /**
     * Static and shared by every instance, yet each constructor call replaces it with a new empty
     * list. sendTransData and TransThread both work on its head entry.
     */
    public static List<Trans> transList;
    public static List<Object> ownerList;
    /**
     * Holds the bytes of one transaction; sendTransData fills it and clears it after writing.
     */
    public Vector<Byte> commandBytes = null;
    public TransThread transThread;

    public TransCallback listener;

    /**
     * TransThread waits on this monitor after handing a transaction over, and notifyThread wakes
     * it.
     */
    public Object lock = new Object();

    /**
     * Callers stage commands here; handleTrans wraps them into one transaction and clears the
     * queue.
     */
    public Queue<TransCommand> transQueue;

    /**
     * Holds the commands of the transaction being sent, kept in lastTrans so a failed print can be
     * sent again.
     */
    public Queue<TransCommand> pendingQueue;

    public Trans currentTrans;

    public Trans lastTrans;

    /**
     * While this is false, the next 0x30 result is not passed to the callback and sets it to true.
     * handleTrans sets it from its argument.
     */
    public boolean flag;

    /**
     * The lock only guards creation. The constructor is public, so other instances can exist, and
     * each one resets the static lists.
     */
    public static TransManager getInstance() {
        synchronized (TransManager.class) {
            if (instance == null) {
                instance = new TransManager();
            }
        }
        return instance;
    }

    public TransManager() {
        transList = new ArrayList<Trans>();
        ownerList = new ArrayList<Object>();
        transQueue = new LinkedList<TransCommand>();
        commandBytes = new Vector<>(4096, 1024);
    }

    /**
     * Sends on the calling thread; no thread is started here.
     */
    private void startTransThread() {
        Log.d(tag, "startTransThread: ");
        sendTransData();

    }

    private void stop() {
        stopTrans();
    }

    private byte[] getCheckCommand() {
        return new byte[]{EscPosCommands.GS, 114, 1};

    }

    /**
     * This three-byte command has no callback, and handleTrans puts it ahead of each batch.
     */
    private TransCommand createInitTrans() {
        TransCommand trans = new TransCommand();
        byte[] sendData = new byte[3];
        sendData[0] = EscPosCommands.GS;
        sendData[1] = 0x00;

        sendData[2] = 0x21;
        trans.setData(sendData);
        trans.setState(noState);

        trans.setCommandCallback(null);
        return trans;
    }

    private int getTransCount() {
        return transList.size();
    }

    private boolean isRunning() {
        return running;
    }

    private boolean isQueueEmpty() {
        return transList.isEmpty();
    }

    /**
     * Renders the head transaction into commandBytes, writes it and registers a result callback.
     * Each success callback calls this method again, so transactions go out in list order, each
     * after the previous result.
     */
    private void sendTransData() {

        if (!isQueueEmpty()) {
            Log.d(tag, "sendTransData2Printer ======事务队列长度=== " + getTransCount());

            currentTrans = getTransByIndex(0);
            // lastTrans keeps the callback and a new queue holding the same commands, because the
            // loop below empties the transaction's own queue.
            lastTrans = new Trans();
            if (currentTrans != null && currentTrans.getCommands() != null && currentTrans.getCommands().size() > 0) {
                Trans trans = (Trans) currentTrans;
                lastTrans.setCallback(trans.getCallback());
                TransCommand trans4 = null;
                pendingQueue = new LinkedList<TransCommand>();
                for (TransCommand trans2 :
                        currentTrans.getCommands()) {
                    pendingQueue.offer(trans2);
                }
                if (pendingQueue.size() > 0) {
                    lastTrans.setCommands(pendingQueue);
                }
                //获取单个事务的所有指令列表，然后获取单条指令
                while ((trans4 = currentTrans.getCommands().peek()) != null) {
                    if (trans4.getType() == 26 || trans4.getType() == 39) {
                        List<Bitmap> bitmaps;
                        // 26 为单张位图，39 为多张位图
                        if (trans4.getType() == 26)
                            bitmaps = Collections.singletonList(trans4.getBitmap());
                        else
                            bitmaps = trans4.getBitmaps();
                        int gravity = trans4.getGravity();

                        byte[] temp = null;
                        for (int i = 0; i < bitmaps.size(); i++) {
                            Bitmap bitmap = bitmaps.get(i);
                            //对batmap进行处理
                            int drawWidth = bitmap.getWidth();
                            int printerWidth = IminPrintUtils.getBitmapWidth();
                            // 宽度向上取整为 8 的倍数
                            int alignedWidth = (printerWidth + 7) / 8 * 8;
                            // Height is scaled with integer division to keep the aspect ratio at
                            // the aligned width. A 760 by 400 bitmap on a 380-dot printer gives
                            // width 384 and height 400 * 384 / 760 = 202. The scaling applies only
                            // when the bitmap is wider than the printer.
                            int height = bitmap.getHeight() * alignedWidth / bitmap.getWidth();
                            if (drawWidth > printerWidth) {
                                // 重新设置大小
                                bitmap = Bitmap.createScaledBitmap(bitmap, alignedWidth,
                                        height, true);
                            }
                            // Gravity 0 or -1 adds no offset. Gravity 1 centers and 2 right-aligns
                            // by the leftover printer width: a printer width of 576 and a bitmap
                            // of 400 give offsets of 88 and 176. A bitmap scaled past the printer
                            // width starts at 0.
                            if (gravity == 0 || gravity == -1) {
                                temp = buildWidthCommand(0);
                            } else if (1 == gravity) {
                                temp = buildWidthCommand(Math.max(0, (IminPrintUtils.getBitmapWidth() - bitmap.getWidth()) / 2));
                            } else if (2 == gravity) {
                                temp = buildWidthCommand(Math.max(0, IminPrintUtils.getBitmapWidth() - bitmap.getWidth()));
                            }
                            // Writes the margin, then the raster data, then a zero margin, so
                            // later output starts at the left again.
                            appendBytes(temp);
                            byte[] data = BmpUtils.getPixelsByBitmap(bitmap);

                            byte[] command = BmpUtils.printDiskImagefile(data, bitmap.getWidth(), bitmap.getHeight());
                            appendBytes(command);
                            appendBytes(buildWidthCommand(0));
                        }

                    } else {
                        // Any other command is copied byte for byte.
                        byte[] temp = trans4.getData();
                        for (int i = 0; i < temp.length; i++) {
                            commandBytes.add(temp[i]);
                        }
                    }

                    // 处理完的指令从队列中移除
                    currentTrans.getCommands().remove(trans4);
                }


                byte[] data = toByteArray(commandBytes);
                int length = data.length;

                // Only SPI and USB connections get the bytes here; for other connection types the
                // clear below discards them.
                if (IminPrintUtils.connectType == IminPrintUtils.PrintConnectType.SPI.getValue()) {
                    PrintUtils.getInstance().printSPISelfBytePrint(data);
                } else if (IminPrintUtils.connectType != IminPrintUtils.PrintConnectType.BLUETOOTH.getValue()
                        && IminPrintUtils.connectType == IminPrintUtils.PrintConnectType.USB.getValue()) {
                    IminPrintUtils.getUsbPrinter().write(data, data.length);
                }

                // The buffer is emptied before the next transaction, which may start from the
                // result callback.
                commandBytes.clear();
                Log.d(tag, "sendTransData2Printer: tranCommands size= " + commandBytes.size());
                // The result belongs to this transaction and its copy, even when another send
                // has replaced the fields before it arrives.
                final Trans sentTrans = currentTrans;
                final Trans savedTrans = lastTrans;
                IminPrintUtils.getInstance(IminPrintUtils.mContext).getPrintResult(new Callback() {
                    @Override
                    public void callback(int status) {
                        Log.d(tag, "sendTransData2Printer callback: result= " + status + ", flag= " + flag + ", status= " + PrintUtils.getPrintStatus());
                        PrintResultCallback callback = sentTrans.getCallback();
                        // A 0x30 status removes the transaction and sends the next one. Any other
                        // status reports -1, removes it and puts the saved copy at the head of the
                        // list, where the next sendTransData call, for example from handleTrans,
                        // sends it again.
                        if (status == 0x30) {
                            if (callback != null) {
                                // The first 0x30 after handleTrans with flag false is not
                                // reported; flag then stays true for later results.
                                if (flag) {
                                    callback.printResult(0x30);
                                }
                            }
                            if (!flag) {
                                flag = true;
                            }
                            if (savedTrans != null) {
                                // The saved copy is not needed for a resend any more, so its
                                // callback and commands are dropped.
                                savedTrans.setCallback((PrintResultCallback) null);
                                savedTrans.setCommands((Queue<TransCommand>) null);
                            }
                            removeTrans(sentTrans);

                            // This recursion through the callback works through the rest of the
                            // list.
                            sendTransData();
                        } else {
                            if (callback != null) {
                                callback.printResult(-1);
                            }

                            removeTrans(sentTrans);
                            addCacheTrans(savedTrans);

                            if (savedTrans != null && savedTrans.getCommands() != null) {
                                Log.d(tag, "callback: " + savedTrans.getCommands().size());
                            }
                        }
                    }
                });
            } else {
                // A transaction without commands is removed unsent, and the next one waits for
                // another call.
                removeTrans(currentTrans);
            }

        } else {
            Log.d(tag, "sendTransData2Printer else 事务队列长度===" + getTransCount());
        }
    }

    public void stopTrans() {
        setRunning(false);
    }

    //获取当前Trans
    private Trans getTransByIndex(int index) {
        // Negative indexes give null, and an index at or past the size throws from List.get, so
        // callers check the list first.
        if (index > -1) {
            return transList.get(index);
        }
        return null;
    }

    /**
     * Moves the head transaction's commands to IminPrintUtils.printQueueList instead of writing
     * bytes, then waits on lock. The loop runs while running is true and stops when the list is
     * empty. After that the list is cleared and the listener gets transDestroy.
     */
    public class TransThread implements Runnable {

        @Override
        public void run() {
            Log.d(tag, "======事务处理线程启动=====");
            while (isRunning()) {
                synchronized (lock) {
                    if (!isQueueEmpty()) {
                        Log.d(tag, "======事务队列长度=== " + getTransCount());
                        Trans trans = getTransByIndex(0);
                        if (trans != null) {
                            TransCommand tempTran = null;
                            while ((tempTran = trans.getCommands().peek()) != null) {
                                Queue printQueue = IminPrintUtils.printQueueList;
                                printQueue.offer(tempTran);
                                trans.getCommands().remove(tempTran);
                            }
                            Log.d(tag, "run: getCheckResultCommand");
                            // When the print result arrives, the transaction is removed and run is
                            // entered again from the callback.
                            IminPrintUtils.getInstance(IminPrintUtils.mContext).getPrintResult(new Callback() {
                                @Override
                                public void callback(int status) {
                                    Log.d(tag, "callback: status= " + status);
                                    removeTrans(trans);
                                    TransThread.this.run();
                                }
                            });
                            Log.d(tag, "run: wait wait");
                            try {
                                // wait releases lock until notifyThread calls notify. After that a
                                // transaction is removed only if getPrintStatus returns 0.
                                lock.wait();
                            } catch (InterruptedException e) {
                                Log.e(tag, "run:InterruptedException " + e.getMessage());
                            }
                            Log.d(tag, "run: getPrintStatus= " + PrintUtils.getPrintStatus());
                            if (PrintUtils.getPrintStatus() == 0) {
                                //Trans执行完毕，移除
                                removeTrans(trans);
                            }
                            try {
                                // The sleep happens while lock is still held.
                                Thread.sleep(SLEEP_MILLIS);
                            } catch (InterruptedException e) {
                                Log.e(tag, "run: InterruptedException " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.d(tag, "======事务队列长度===" + getTransCount());
                        //任务队列为空，停止线程运行。
                        setRunning(false);
                        break;
                    }
                }
            }
            transList.clear();
            if (listener != null)
                listener.transDestroy();
            Log.d(tag, "======TransManager====线程结束====");
        }
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    private void removeTrans(Trans trans) {
        Log.d(tag, "removeTrans: " + transList.contains(trans));
        // Removal goes by equals, and a transaction not in the list is ignored.
        if (transList.contains(trans)) {
            transList.remove(trans);
        }
    }

    private void addTrans(Trans trans) {
        Log.d(tag, "addTrans: ");
        transList.add(trans);
        // ownerList receives the shared transQueue, not the transaction.
        ownerList.add(transQueue);
    }

    public void setTransCallback(TransCallback callback) {
        listener = callback;
    }

    /**
     * An empty transQueue adds no transaction, but the head of transList is still sent, which lets
     * a cached failed transaction go out again.
     */
    public void handleTrans(PrintResultCallback callback, boolean flag) {
        Log.d(tag, "handleTrans: " + transQueue.size());
        this.flag = flag;
        Queue<TransCommand> _Queue = new LinkedList<TransCommand>();
        if (transQueue.size() > 0)
            _Queue.offer(createInitTrans());

        for (TransCommand item :
                transQueue) {
            _Queue.offer(item);
        }
        if (_Queue.size() > 0) {
            Trans trans = new Trans();
            trans.setCommands(_Queue);
            trans.setCallback(callback);
            transList.add(trans);
            transQueue.clear();
        }
        startTransThread();
    }


    /**
     * Builds GS 0x4c nL nH with the width split low byte first: 88 gives nL 88 and nH 0, and 300
     * gives nL 44 and nH 1. Widths below 0 or above 65535 put nH out of range and throw. Returns
     * null when the current connection is not ready, such as a closed serial port.
     */
    public byte[] buildWidthCommand(int width) {
        int nL = width & 0xff;
        int nH = width >> 8;
        checkRange(nH);
        checkRange(nL);

        if (IminPrintUtils.connectType == 0) {
            return intsToBytes(EscPosCommands.GS, 0x4c, nL, nH);
        } else if (1 == IminPrintUtils.connectType && IminPrintUtils.getmComPort() != null && IminPrintUtils.getmComPort().isOpen() && SerialStatus.ready) {
            return intsToBytes(EscPosCommands.GS, 0x4c, nL, nH);
        } else if (2 == IminPrintUtils.connectType && IminPrintUtils.getBluetoothPrintUtil() != null) {
            return intsToBytes(EscPosCommands.GS, 0x4c, nL, nH);
        } else if (3 == IminPrintUtils.connectType) {
            return intsToBytes(EscPosCommands.GS, 0x4c, nL, nH);
        }
        return null;
    }

    private void checkRange(int nValue) throws IllegalArgumentException {
        if (nValue < 0 || nValue > 255) {
            throw new IllegalArgumentException("Parameter invalid " + nValue);
        }
    }

    /**
     * Each int keeps only its low eight bits.
     */
    private byte[] intsToBytes(int... arg) {
        byte[] rawBytes = new byte[arg.length];
        for (int i = 0; i < arg.length; i++)
            rawBytes[i] = (byte) arg[i];
        return rawBytes;
    }

    private void addCacheTrans(Trans trans) {
        Log.d(tag, "addCacheTrans: mTransList " + " obj is not null " + (trans != null) + " ,has obj = " + (transList.contains(trans)));
        // A null copy, or one already in the list, is skipped. Others go to index 0, so they are
        // sent before newer transactions.
        if (trans != null && !transList.contains(trans)) {
            transList.add(0, trans);
        }
    }

    private void appendBytes(byte[] data){
        // A width command that the connection cannot take is null and adds nothing.
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            commandBytes.add(data[i]);
        }
    }

    private byte[] toByteArray(Vector<Byte> vector) {
        // A null or empty vector gives a new empty array.
        if (vector == null || vector.size() < 1) {
            return new byte[0];
        }
        byte[] data = new byte[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            data[i] = vector.get(i);
        }
        return data;
    }

    /**
     * Wakes a TransThread blocked in lock.wait; with no waiter, notify has no effect.
     */
    public void notifyThread() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * A null activity drops the runnable.
     */
    public void runOnUi(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * transDestroy is called after TransThread's loop ends and the list is cleared.
     */
    public interface TransCallback {
        void doTrans(Queue<TransCommand> tempData);

        void transDestroy();
    }
}

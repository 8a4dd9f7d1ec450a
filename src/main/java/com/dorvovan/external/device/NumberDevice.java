package com.dorvovan.external.device;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.ZeroOneObserver;
import com.dorvovan.external.comm.ZeroOneSubject;
import com.dorvovan.external.protocol.FrameData;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.utils.Constant;
import com.dorvovan.external.utils.DeviceHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton for a numeric keypad with display; keypad traffic uses ZeroOne framing,
 * and async input results are delivered on the main looper.
 */
public class NumberDevice implements Device {

    private ZeroOneSubject mSubject;

    private CommInterface mCommInterface;

    private Map<String, FrameData> mRespList = new HashMap<>();

    private static NumberDevice instance = new NumberDevice();

    private Thread mThread = null;

    private CountDownLatch mAsyncCountDownLatch = null;

    private CommInterface mUsbCdc = null;

    private Context mContext;

    private int mVid = 0x293A;
    private int mPid = 0x8B01;

    private NumberDevice() {
        // The handler thread is started from the constructor, but the field initializer at its
        // declaration runs first, so handlerThread is already set here.
        handlerThread.start();
    }

    public static NumberDevice getInstance() {
        return instance;
    }

    /**
     * change device config, call this function before NumberDevice Open
     * if not call, used default vid=0x293A pid=0x8B01
     *
     * @param vid
     * @param pid
     */
    public void setUsbConfig(int vid, int pid) {
        // Only affects the next open(Context) that actually performs a USB lookup, meaning after
        // close or before the first open.
        mPid = pid;
        mVid = vid;
    }

    /**
     * open device
     *
     * @param context
     */
    public int open(Context context) {
        mContext = context;

        if (mUsbCdc == null) {
            mUsbCdc = DeviceHelper.getUsbCdc(context, mVid, mPid);
            if (mUsbCdc == null) {
                return -1;
            }

            int ret = open(mUsbCdc);
            if (ret != 0) {
                mUsbCdc = null;
            }
            return ret;
        }
        return 0;
    }

    /**
     * open device
     *
     * @param commInterface
     */
    public int open(CommInterface commInterface) {
        if (commInterface == null) {
            LogUtils.debug("commInterface null");
            return -2;
        }
        mCommInterface = commInterface;
        mCommInterface.commClose();
        int ret = mCommInterface.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen err = {}", ret);
            return ret;
        }

        mRespList.clear();

        mSubject = new ZeroOneSubject(mCommInterface);
        // Delay values are passed through to ZeroOneSubject unchanged.
        mSubject.setDelayTimer(10, 50);
        return ret;
    }

    /**
     * get key for polling way
     *
     * @return -1: device closed / 0: no key / other: key value
     */
    public byte getInputKey(int timeout) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Stays zero unless a response of at least four bytes arrives, so a missing or short reply
        // yields key 0.
        final byte[] key = new byte[4];

        if (isDeviceClosed()) {
            return -1;
        }

        // The result comes on the device's own handler thread, so a caller on the main thread
        // gets it while it waits.
        int ret = execCmd(new OnFrameListener() {
            @Override
            public void onCommResult(int ret, byte[] response) {
                if (ret == 0 && response != null && response.length >= 4) {
                    System.arraycopy(response, 0, key, 0, 4);
                }
                countDownLatch.countDown();
            }
        }, timeout, handlerThread.getLooper());
        // The async execCmd only fails when its listener is null, which cannot happen here, so
        // this path returns 0 rather than -1.
        if (ret < 0) {
            LogUtils.debug("getInputKey ret = {}", ret);
            return 0;
        } else {

            try {
                // The result is not checked: on timeout the zeroed key returns 0, and the
                // background thread also sends -3 to the listener, which only counts the latch
                // down again.
                countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LogUtils.debug(ByteUtils.byteArray2HexString(key));
            // The key value is the fourth response byte; -1 is also a possible key byte, so it
            // cannot be told apart from the closed-device result.
            return key[3];
        }
    }

    /**
     * number input in async mode on a new thread; returns -2 if ofl is null
     *
     * @param timeout
     */
    public int inputNumber(int timeout, final OnFrameListener ofl) {
        LogUtils.debug("enter inputNumber");

        if (isDeviceClosed()) {
            return -1;
        }

        int ret = execCmd(ofl, timeout, Looper.getMainLooper());
        if (ret != 0) {
            LogUtils.debug("inputNumber ret = {}", ret);
        }

        return ret;
    }

    /**
     * clear number keyboard screen
     *
     * @param line line number starting at 1, 0 for all lines
     */
    public void clearScreen(int line) {
        byte[] param = new byte[128];

        LogUtils.debug("enter clearScreen");

        if (isDeviceClosed()) {
            return;
        }

        // Callers use 1-based lines; the device takes 0-based ones, with 0xFF meaning all lines.
        // For example line 1 is sent as 0, and 0 as 0xFF.
        if (line == 0) {
            line = 0xFF;
        } else {
            line--;
        }

        // Display sub-commands share the prefix 01 20 00 followed by a sub-command byte; here 0x01
        // clears the screen.
        param[0] = 0x01;
        param[1] = (byte) 0x20;
        param[2] = 0x00;
        param[3] = 0x01;
        param[4] = (byte) line;

        // Receive type 0 treats an acknowledge frame as completion; the result is discarded.
        execCmd(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(param, 5), null);
    }

    /**
     * set line display
     *
     * @param line  line number starting at 1
     * @param x     horizontal offset
     * @param flag  0-left justified / 1-center / 2-Right-justified
     * @param value string value, at most 16 characters
     */
    public int setLineDisplay(int line, int x, int flag, String value) {
        byte[] param = new byte[128];

        if (isDeviceClosed()) {
            return -1;
        }
        // The limit counts Java chars, not encoded bytes: 16 chars of GB2312 text can be up to 32
        // bytes, and the 128-byte buffer holds at most 121 bytes after the 7-byte header.
        if ((value == null) || (value.length() > 16)) {
            return -2;
        }

        LogUtils.debug("enter setLineDisplay {}", value);
        if ((flag < 0) || (flag > 2)) {
            LogUtils.debug("align err {}", flag);
            return -2;
        }

        param[0] = 0x01;
        param[1] = (byte) 0x20;
        param[2] = 0x00;
        param[3] = 0x02;
        // Line is 1-based; for example line 1 is sent as 0. Line 0 becomes 0xFF, which in
        // clearScreen means all lines.
        param[4] = (byte) (line - 1);
        param[5] = (byte) x;
        param[6] = (byte) flag;

        byte[] tmpValue;
        try {
            tmpValue = value.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.debug("UnsupportedEncodingException");
            return -2;
        }

        LogUtils.debug(" {}", ByteUtils.byteArray2HexString(tmpValue));
        System.arraycopy(tmpValue, 0, param, 7, tmpValue.length);

        // The returned value is 0 on acknowledge, -1 on send failure, -3 on timeout, or the
        // response data length.
        int ret = execCmd(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(param, 7 + tmpValue.length), null);
        LogUtils.debug("ret = {}", ret);
        return ret;
    }

    /**
     * set display light level and on / off sound
     *
     * @param level : backlight level
     * @param sound : true , on / false , off
     */
    public int setBackLightAndKeypadTone(byte level, boolean sound) {
        byte[] param = new byte[128];

        if (isDeviceClosed()) {
            return -1;
        }

        param[0] = 0x01;
        param[1] = (byte) 0x20;
        param[2] = 0x00;
        param[3] = 0x05;
        param[4] = level;
        param[5] = (byte) (sound ? 1 : 0);

        int ret = execCmd(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(param, 6), null);
        LogUtils.debug("ret = {}", ret);
        return ret;
    }

    /**
     * set special icon to display or hide
     *
     * @param effect : if true, display / if false, hide
     * @param flash  : if true, flash / if false, no flash
     * @param icon   : icon constant
     */
    public int setIconDisplay(boolean effect, boolean flash, int icon) {
        byte[] param = new byte[128];

        if (isDeviceClosed()) {
            return -1;
        }

        // Values sent: show steady 0x01, show flashing 0xFF, hide flashing 0x02, hide steady 0x00.
        byte effectValue = 0;
        if (effect) {
            if (flash) {
                effectValue = (byte) 0xFF;
            } else {
                effectValue = (byte) 0x01;
            }
        } else {
            if (flash) {
                effectValue = (byte) 0x02;
            }
        }

        param[0] = 0x01;
        param[1] = (byte) 0x20;
        param[2] = 0x00;
        param[3] = 0x07;
        param[4] = effectValue;
        param[5] = (byte) icon;

        int ret = execCmd(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(param, 6), null);
        LogUtils.debug("ret = {}", ret);
        return ret;
    }

    /**
     * get device version
     *
     * @return version bytes, or null on failure
     */
    public byte[] getVersion() {
        byte[] param = new byte[128];
        // Eight bytes receive the response; a longer response overflows arraycopy and throws.
        byte[] tmpData = new byte[8];

        if (isDeviceClosed()) {
            return null;
        }

        param[0] = 0x01;
        param[1] = (byte) 0x20;
        param[2] = 0x00;
        param[3] = 0x04;

        // Receive type 1 ignores the acknowledge frame, so only a data or error frame ends the
        // wait.
        int ret = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(param, 4), tmpData);
        LogUtils.debug("getVersion ret = {}", ret);
        // ret is the response data length on success.
        if (ret <= 0) {
            return null;
        } else {
            // Version bytes are taken from offsets 4 to 7 of the response.
            return Arrays.copyOfRange(tmpData, 4, 8);
        }
    }

    /**
     * cancel input
     */
    public void cancelInput() {
        LogUtils.error("Enter cancelInput");
        // Releasing the latch ends a pending inputNumber wait; with a nonzero timeout this counts
        // as success, so no -3 callback follows.
        if (mAsyncCountDownLatch != null) {
            mAsyncCountDownLatch.countDown();
            mAsyncCountDownLatch = null;
        }
    }

    /**
     * execute command with special target data, synchronous blocking
     *
     * @param receiveType 0: an acknowledge frame completes the wait
     * @param frameId     frame id
     * @param cmd1        cmd1
     * @param param       data
     * @param response    return data address (set null if not need data)
     */
    private int execCmd(final int receiveType, byte frameId, byte cmd1, byte[] param, byte[] response) {
        final String strCmd = ByteUtils.byte2BinaryString(cmd1);
        FrameData respFrameData;
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        ZeroOneObserver observer = new ZeroOneObserver(mCommInterface) {
            @Override
            public void notifyMessage(FrameData frameData) {
                if (frameData.cmd1 == Constant.CMD_DATA_OK) {
                    if (receiveType == 0) {
                        LogUtils.error("response Data ok");
                        countDownLatch.countDown();
                    }
                } else if (frameData.cmd1 == Constant.CMD_DATA_ERR) {
                    LogUtils.error("response Data error");
                    countDownLatch.countDown();
                } else {
                    setRespFrame(strCmd, frameData);
                    countDownLatch.countDown();
                }
            }
        };

        FrameData frameData = initFrameData(frameId, cmd1, param);
        // Clears stale bytes so an old frame cannot complete this command's wait. The observer is
        // registered before the frame is sent, so the reply cannot pass it by.
        mCommInterface.commClearBuffer();
        mSubject.registerObserver(observer);
        int ret = observer.sendData(frameData);
        if (ret < 0) {
            LogUtils.debug("sendData err = {}", ret);

            mSubject.removeObserver(observer);
            return -1;
        } else {
            try {
                // Synchronous commands always wait a fixed 200 ms; there is no caller-supplied
                // timeout.
                boolean status = countDownLatch.await(200, TimeUnit.MILLISECONDS);
                LogUtils.debug("CountDownLatch.await {}", status);

                mSubject.removeObserver(observer);

                respFrameData = getRespFrame(strCmd);
                if (!status) {
                    LogUtils.debug("time out");
                    return -3;

                } else {
                    // Returns 0 when the wait ended on an acknowledge or error frame, since
                    // neither is stored under strCmd.
                    if (respFrameData == null || respFrameData.data == null || response == null) {
                        return 0;
                    }
                    // response must be at least as long as the returned data, or arraycopy throws.
                    System.arraycopy(respFrameData.data, 0, response, 0, respFrameData.data.length);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtils.debug("CountDownLatch.await {}", false);
                mSubject.removeObserver(observer);
                // Reading the entry clears it, so a late response is not handed to the next
                // command with the same cmd1.
                getRespFrame(strCmd);
                LogUtils.debug("time out");
                return -3;
            }
            // On success with copied data, the result is the number of bytes received.
            return respFrameData.data.length;
        }
    }

    private void cancelThread() {
        // mThread is never cleared, so once any async input has started this always releases the
        // current latch.
        if (mThread != null) {
            cancelInput();
        }
    }

    /**
     * Created with priority -20 and started from the constructor.
     */
    private HandlerThread handlerThread = new HandlerThread("number keyboard", -20);

    /**
     * execute command with special target data, asynchronize will not block thread
     *
     * @param ofl     listener for the response
     * @param timeOut time out
     * @param looper  the looper data results are posted to
     */
    private int execCmd(final OnFrameListener ofl, final int timeOut, Looper looper) {
        if (ofl == null) {
            return -2;
        }

        // Results are posted to the given looper (the main looper for inputNumber), so the
        // listener runs there and not on the worker thread.
        final Handler mHandler = new Handler(looper) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtils.error("msg.what {}", msg.what);
                ofl.onCommResult(msg.what, (byte[]) msg.obj);
            }
        };

        // The latch exists before the worker starts, so cancelInput right after this call ends
        // its wait; the worker keeps its own reference.
        final CountDownLatch latch = new CountDownLatch(1);
        mAsyncCountDownLatch = latch;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Acknowledge and error frames are only logged; each data frame goes to the
                // listener, and frames keep coming until the wait ends.
                ZeroOneObserver observer = new ZeroOneObserver(mCommInterface) {
                    @Override
                    public void notifyMessage(FrameData frameData) {
                        if (frameData.cmd1 == Constant.CMD_DATA_OK) {
                            LogUtils.error("response Data ok");
                        } else if (frameData.cmd1 == Constant.CMD_DATA_ERR) {
                            LogUtils.error("response Data error");
                        } else {
                            LogUtils.error("data {}", ByteUtils.byteArray2HexString(frameData.data));
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = frameData.data;
                            mHandler.sendMessage(msg);
                        }
                    }
                };

                // Unlike the synchronous paths, no request is sent; this only listens for frames
                // the keypad sends.
                try {
                    mSubject.registerObserver(observer);
                    if (timeOut == 0) {
                        // close() nulls mSubject, which the catch below takes as the end.
                        latch.await();
                        mSubject.removeObserver(observer);
                    } else {
                        boolean status = latch.await(timeOut, TimeUnit.MILLISECONDS);
                        mSubject.removeObserver(observer);
                        if (!status) {
                            LogUtils.error("time out");
                            // Called directly on the worker thread, unlike data results, which
                            // arrive on the main looper.
                            ofl.onCommResult(-3, null);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    LogUtils.debug("closed during input");
                }
            }
        };
        mThread = new Thread(runnable);
        mThread.start();

        return 0;
    }


    /**
     * close
     */
    public void close() {
        /* cancel pending input wait */
        cancelThread();

        if (mCommInterface != null) {
            mCommInterface.commClose();
        }

        mUsbCdc = null;
        mCommInterface = null;
        if (mSubject != null) {
            mSubject.removeAllObserver();
        }
        mSubject = null;
        mRespList.clear();

    }

    /**
     * check if device closed
     */
    public boolean isDeviceClosed() {
        if ((mCommInterface == null) || (mSubject == null)) {
            LogUtils.debug("Device is closed!");
            return true;
        }

        return false;
    }

    /**
     * obtain a FrameData object for command
     *
     * @param cmd1 cmd1
     * @param data response data
     * @return instance of FrameData
     */
    private FrameData initFrameData(byte frameId, byte cmd1, byte[] data) {
        FrameData frameData = new FrameData();
        frameData.header = 1;
        frameData.end = 3;

        frameData.cmd1 = cmd1;
        frameData.frameId = frameId;
        frameData.data = data;
        return frameData;
    }

    /**
     * get a response data of command by key
     *
     * @param key , as a identity for command
     * @return a FrameData object
     */
    private FrameData getRespFrame(String key) {
        // Read-once: a hit is nulled so the same stored response is not returned twice.
        FrameData respFrameData = mRespList.get(key);
        if (null != respFrameData) {
            mRespList.put(key, null);
        }
        return respFrameData;
    }

    /**
     * set a response data of command by key
     *
     * @param key           , as a identity for command
     * @param respFrameData , the data which response by a command
     */
    private void setRespFrame(String key, FrameData respFrameData) {
        mRespList.put(key, respFrameData);
    }
}

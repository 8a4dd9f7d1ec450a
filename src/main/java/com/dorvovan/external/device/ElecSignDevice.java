package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.ElecSignObserver;
import com.dorvovan.external.comm.ElecSignSubject;
import com.dorvovan.external.protocol.ElecSignFrameData;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.utils.Constant;
import com.dorvovan.external.utils.DeviceHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton driving a signature pad over a CommInterface; one transport and one
 * subject at a time, replaced on each open.
 */
public class ElecSignDevice implements Device {

    private ElecSignSubject mSubject;

    private CommInterface mCommInterface;

    private Map<String, ElecSignFrameData> mRespList = new HashMap<>();

    private static ElecSignDevice instance = new ElecSignDevice();

    private Thread mThread = null;

    private CountDownLatch mAsyncCountDownLatch = null;

    private CommInterface mUsbCdc = null;

    private Context mContext;

    private ElecSignDevice() {
    }

    public static ElecSignDevice getInstance() {
        return instance;
    }

    /**
     * open device
     *
     * @param context
     */
    public int open(Context context) {
        mContext = context;

        if (mUsbCdc == null) {
            // Only the first successful call binds the USB CDC link; later calls return 0 without
            // reopening until close clears mUsbCdc.
            mUsbCdc = DeviceHelper.getUsbCdc(context, 0x293A, 0x3101);
            if (mUsbCdc == null) {
                return -1;
            }

            int ret = open(mUsbCdc);
            if (ret != 0) {
                // Cleared so the next open(Context) retries the USB lookup instead of returning 0
                // on a link that failed to open.
                mUsbCdc = null;
            }
            return ret;
        }
        return 0;
    }

    /**
     * open device
     *
     * @param commInterface commInterface
     */
    public int open(CommInterface commInterface) {
        if (commInterface == null) {
            LogUtils.debug("commInterface null");
            return -2;
        }
        mCommInterface = commInterface;
        // Closed before reopening so a transport left open by an earlier session starts from a
        // known state.
        mCommInterface.commClose();
        int ret = mCommInterface.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen err = {}", ret);
            return ret;
        }

        mRespList.clear();

        // A fresh subject per open drops every observer bound to the previous transport.
        mSubject = new ElecSignSubject(mCommInterface);

        return ret;
    }


    /**
     * signature
     */
    public int signature(final String info, int timeOutMs, final OnFrameListener listener) {
        if (isDeviceClosed()) {
            return -1;
        }

        // The 0xD0 command with data 1 must be acknowledged by 0xE0 before the 0xA2 signature
        // request is sent; any failure code is returned unchanged.
        int ret = execCmd((byte) 0xD0, new byte[]{1}, (byte) 0xE0, timeOutMs);
        if (ret != 0) {
            return ret;
        }

        OnFrameListener onFrameListener = new OnFrameListener() {
            @Override
            public void onCommResult(int ret, byte[] response) {
                byte[] data = null;
                if (ret == 0) {
                    // Skips the first three bytes of the response; a shorter one has no data.
                    data = Arrays.copyOfRange(response, Math.min(3, response.length), response.length);
                }
                // Sends 0xA3 and waits up to 500 ms for 0xB3, whether the signature succeeded or
                // not, before the caller's listener runs. This runs on a thread of its own, since
                // this one reads the port and must go on reading to receive 0xB3.
                final byte[] result = data;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.error("call sign finish {}", execCmd((byte) 0xA3, null, (byte) 0xB3, 500));
                        listener.onCommResult(ret, result);
                    }
                }).start();
            }
        };

        // info is encoded with the platform default charset; a return of 0 only means the worker
        // thread started, and the result arrives through listener.
        ret = asyncExecCmd(initFrameData((byte) 0xA2, info.getBytes()), (byte) 0xB2, onFrameListener, timeOutMs);
        if (ret != 0) {
            LogUtils.error("call sign err{}", ret);
        }
        return ret;
    }

    /**
     * cancel sign
     */
    public void cancel() {
        LogUtils.error("Enter cancel");
        cancelInput();
    }

    /**
     * cancel sign
     */
    private void cancelInput() {
        LogUtils.error("Enter cancelInput");
        // Releasing the latch ends a pending asyncExecCmd wait early without calling the listener,
        // because the await reports success.
        if (mAsyncCountDownLatch != null) {
            mAsyncCountDownLatch.countDown();
            mAsyncCountDownLatch = null;
        }
        if (mSubject != null) {
            mSubject.removeAllObserver();
        }
    }

    /**
     * execute command with special target data, synchronous blocking
     *
     * @param cmd      cmd1
     * @param cmdData  the command to apply
     * @param respCmd  response cmd1
     * @param timeOutMs time out
     */
    private int execCmd(byte cmd, byte[] cmdData, final byte respCmd, int timeOutMs) {
        final String strCmd = ByteUtils.byte2BinaryString(respCmd);
        ElecSignFrameData data;
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        ElecSignObserver observer = new ElecSignObserver(mCommInterface) {
            @Override
            public void notifyMessage(ElecSignFrameData frameData) {
                LogUtils.debug(String.format(Locale.UK, "commandId = %02X; resp = %02X", frameData.commandId, respCmd));

                // Any incoming frame ends the wait, including one with a different command id, so
                // execCmd can return 0 without the expected response.
                countDownLatch.countDown();

                if (frameData.commandId == respCmd) {
                    setRespFrame(strCmd, frameData);
                } else {
                    LogUtils.debug("resp = {}", respCmd);
                }
            }
        };

        data = initFrameData(cmd, cmdData);
        // The observer is registered before the frame is sent, so the reply cannot pass it by.
        mSubject.registerObserver(observer);
        int ret = observer.sendData(data);
        if (ret < 0) {
            LogUtils.debug("sendData err = {}", ret);
            mSubject.removeObserver(observer);
            return -1;
        } else {
            try {
                boolean status = countDownLatch.await(timeOutMs, TimeUnit.MILLISECONDS);

                mSubject.removeObserver(observer);

                // data is the outgoing frame and is never null here, so only a timeout reaches
                // this branch.
                if (!status || data == null) {
                    LogUtils.debug("time out");
                    return -3;
                }

                LogUtils.debug("suc");

            } catch (InterruptedException e) {
                LogUtils.debug(e.getMessage());

                mSubject.removeObserver(observer);
                LogUtils.debug("time out");
                return -3;
            }
            return 0;
        }
    }

    /**
     * execute command with special target data, asynchronize will not block thread
     *
     * @param frameData the frame to send
     * @param resp      , response command
     * @param ofl       , listener for the result
     * @param timeOut   , time out
     */
    private int asyncExecCmd(final ElecSignFrameData frameData, final byte resp,
                             final OnFrameListener ofl, final int timeOut) {
        // Called with a null listener, this returns -2 and starts no thread.
        if (ofl == null) {
            return -2;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The latch is a field so cancelInput can release it; a second concurrent call
                // replaces it and leaves the first wait uncancellable.
                final CountDownLatch latch = new CountDownLatch(1);
                mAsyncCountDownLatch = latch;

                ElecSignObserver observer = new ElecSignObserver(mCommInterface) {
                    @Override
                    public void notifyMessage(ElecSignFrameData frameData) {
                        // Once the wait has ended, later frames belong to later calls.
                        if (latch.getCount() == 0) {
                            return;
                        }
                        latch.countDown();
                        if (resp == frameData.commandId) {
                            ofl.onCommResult(0, frameData.data);
                        } else if ((byte) 0xC2 == frameData.commandId) {
                            ofl.onCommResult(-6, null);
                        } else {
                            ofl.onCommResult(-1, null);
                        }
                    }
                };

                mSubject.registerObserver(observer);
                int ret = observer.sendData(frameData);
                if (ret < 0) {
                    LogUtils.debug("sendData err = {}", ret);
                    mSubject.removeObserver(observer);
                    ofl.onCommResult(-1, null);
                } else {
                    try {
                        // timeOut 0 waits until a frame arrives or cancelInput runs, with no
                        // timeout callback.
                        if (timeOut == 0) {
                            latch.await();
                            mSubject.removeObserver(observer);
                        } else {
                            boolean status = latch.await(timeOut, TimeUnit.MILLISECONDS);
                            mSubject.removeObserver(observer);
                            if (!status) {
                                LogUtils.error("time out");
                                ofl.onCommResult(-3, null);
                            }
                        }

                    } catch (InterruptedException e) {
                        // An interrupt leaves the observer registered and never calls the
                        // listener.
                        e.printStackTrace();
                    }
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
        // Open means both a transport and a subject are present; close clears both.
        if ((mCommInterface == null) || (mSubject == null)) {
            LogUtils.debug("Device is closed!");
            return true;
        }

        return false;
    }

    /**
     * obtain a ElecSignFrameData object for command
     *
     * @param cmd  cmd1
     * @param data response data
     * @return instance of ElecSignFrameData
     */
    private ElecSignFrameData initFrameData(byte cmd, byte[] data) {
        ElecSignFrameData frameData = new ElecSignFrameData();
        frameData.stx = Constant.FRAME_STX;
        frameData.etx = Constant.FRAME_ETX;
        frameData.commandId = cmd;
        frameData.data = data;
        return frameData;
    }

    /**
     * get a response data of command by key
     *
     * @param key , as a identity for command
     * @return a ElecSignFrameData object
     */
    private ElecSignFrameData getRespFrame(String key) {
        ElecSignFrameData respFrameData = mRespList.get(key);
        if (null != respFrameData) {
            // Read-once: the entry is nulled after a hit, so a second read of the same key returns
            // null until a new frame is stored.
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
    private void setRespFrame(String key, ElecSignFrameData respFrameData) {
        mRespList.put(key, respFrameData);
    }
}

/*
 * Drives a USB reader as a single shared instance. It sends command frames over a CommInterface
 * and gets the replies back through observers registered on a ZeroOneSubject. A caller opens the
 * device first, either by vendor/product id or with a ready interface, which builds the subject;
 * every command then checks isDeviceClosed, builds a payload and runs one of two execCmd variants.
 * The blocking variant waits on a latch and reads the reply from mRespList, keyed by the request's
 * cmd1 as a binary string. The asynchronous variant waits on its own thread and reports through an
 * OnFrameListener, keeping its latch in countSet so cancel can release it.
 */
package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.ZeroOneObserver;
import com.dorvovan.external.comm.ZeroOneSubject;
import com.dorvovan.external.protocol.FrameData;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.utils.Constant;
import com.dorvovan.external.utils.DeviceHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ReaderDevice implements Device {

    private Context mContext;
    private CommInterface mCommInterface;
    private ZeroOneSubject mSubject;
    /**
     * Holds the latest reply for each request cmd1 key; getRespFrame empties a slot when it reads
     * it, so one call's reply is not returned to a later call that uses the same cmd1.
     */
    private Map<String, FrameData> mRespList = new HashMap<>();

    private CommInterface mUsbCdc = null;
    /**
     * Defaults parsed from hex: product id 0xB601 is 46593 and vendor id 0x294A is 10570.
     */
    private int mPid = Integer.parseInt("B601", 16);
    private int mVid = Integer.parseInt("294A", 16);
    /**
     * Makes startScan refuse to run twice; it is cleared by the close listener inside startScan,
     * by cancel and by close.
     */
    private boolean isScanning = false;
    private static ReaderDevice instance = new ReaderDevice();
    private ReaderDevice(){}

    /**
     * A concurrent set because worker threads add and remove latches while cancel iterates over
     * it.
     */
    private Set<CountDownLatch> countSet = ConcurrentHashMap.newKeySet();

    public static ReaderDevice getInstance(){
        return instance;
    }

    /**
     * Takes effect only on the next open(Context) that runs while mUsbCdc is null; note the
     * argument order is vid then pid.
     */
    public void setUsbConfig(int vid, int pid){
        mPid = pid;
        mVid = vid;
    }

    /**
     * Returns 0 at once if a USB interface is already held, -1 if the helper finds none, and
     * otherwise the result of open(CommInterface); on failure mUsbCdc is reset so the next call
     * looks the device up again.
     */
    public int open(Context context){
        mContext = context;
        if (mUsbCdc!=null){
            return 0;
        }
        mUsbCdc = DeviceHelper.getUsbCdc(mContext, mVid,mPid);
        if(mUsbCdc == null){
            return -1;
        }
        int ret = open(mUsbCdc);
        if(ret!=0){
            mUsbCdc = null;
            return ret;
        }
        return ret;
    }

    /**
     * Returns -2 for a null interface. The link is closed before it is opened so a link left open
     * is reset. Only a successful open clears stored replies and replaces the subject, which is
     * what makes isDeviceClosed return false.
     */
    @Override
    public int open(CommInterface commInterface) {
        if(commInterface == null )
        {
            LogUtils.debug("commInterface null");
            return -2;
        }
        int ret = 0;
        mCommInterface = commInterface;
        mCommInterface.commClose();
        ret = mCommInterface.commOpen();
        if( ret != 0 )
        {
            LogUtils.debug("commOpen err = {}", ret);
            return ret;
        }
        mRespList.clear();
        mSubject = new ZeroOneSubject(mCommInterface);
        mSubject.setDelayTimer(5, 5);
        return ret;
    }

    /**
     * v is the wait in milliseconds. Returns the reply trimmed to the copied length, or null when
     * closed or on any negative execCmd result. Type 3 means a CMD_DATA_OK frame does not end the
     * wait in the blocking observer.
     */
    public byte[] powerOn( int v, boolean bExtMode, boolean bCamode ){
        byte[] data = new byte[3];
        byte[] recv = new byte[128];
        if (isDeviceClosed()){
            return null;
        }
        data[0] = 0x40;
        data[1] = 0x03;
        // Flag byte example: bExtMode and bCamode both true give 0x05, bExtMode alone gives 0x04,
        // neither gives 0x00.
        data[2] = bExtMode ? (byte)0x04 : 0x00;
        // When bCamode is false, the mask clears bit 0 and leaves the 0x04 bit as it was.
        data[2] = (byte)(bCamode ? data[2] | 0x01 : data[2] & 0xfe);
        LogUtils.error("Enter powerOn");
        int ret = execCmd(3,Constant.FRAMEID_KEY_TEXT, Constant.CMD_EXTEND_DB, data, recv, v);
        LogUtils.debug("powerOn ret = {}", ret);
        if(ret<0){
            return null;
        }
        return Arrays.copyOf(recv, ret);
    }

    /**
     * The reply is discarded; any non-negative execCmd result, including 0 bytes, counts as
     * success.
     */
    public int powerOff(){
        byte[] data = new byte[1];
        byte[] recv = new byte[128];
        LogUtils.error("Enter powerOff");
        if (isDeviceClosed()){
            return -1;
        }
        data[0] = 0x43;
        int ret = execCmd(2,Constant.FRAMEID_KEY_TEXT, Constant.CMD_EXTEND_DB, data, recv, 1000);
        LogUtils.debug("powerOff ret = {}", ret);
        if(ret<0){
            return -1;
        }
        return 0;
    }
    /**
     * Same one-byte request form as powerOff, but the reply bytes are returned, trimmed to the
     * length execCmd copied.
     */
    public byte[] active( ){
        byte[] data = new byte[1];
        byte[] recv = new byte[128];
        LogUtils.error("Enter active");
        if (isDeviceClosed()){
            return null;
        }
        data[0] = 0x41;
        int ret = execCmd(2,Constant.FRAMEID_KEY_TEXT, Constant.CMD_EXTEND_DB, data, recv, 1000);
        LogUtils.debug("active {}", ret);
        if(ret<0){
            return null;
        }
        return Arrays.copyOf(recv, ret);
    }

    /**
     * The payload is 0x42, 0 and then the APDU, so sendApdu may be at most 382 bytes to fit the
     * 384-byte buffer. The result goes into rApdu with its length in rApduLen[0]. Returns 0 on
     * success, -1 if the reply header does not match, or the negative execCmd code.
     */
    public int exchangeApdu(byte[] sendApdu, byte[] rApdu, int[] rApduLen, int timeout){
        byte[] data = new byte[384];
        byte[] recv = new byte[320];
        int ret = 0;

        if (isDeviceClosed()){
            return -1;
        }
        data[0] = 0x42;
        data[1] = 0;
        System.arraycopy(sendApdu, 0, data, 2, sendApdu.length);
        ret = execCmd(2, Constant.FRAMEID_KEY_EXTTEXT, Constant.CMD_EXTEND_DB, Arrays.copyOf(data,2+sendApdu.length),recv, timeout);
        LogUtils.debug("After exchangeApdu ret = {}", ret);

        if(ret<0){
            LogUtils.debug("search ret = {}", ret);
            return ret;
        }
        // The reply must echo 0x42 and 0 in its first two bytes; the APDU starts at offset 3.
        // Example: ret 9 yields a 6-byte APDU. Because recv is 320 bytes, at most 317 bytes are
        // copied, and rApdu must hold that many.
        if(recv[0]==0x42 && recv[1] == 0){
            rApduLen[0] = ret - 3;
            System.arraycopy(recv, 3, rApdu, 0, rApduLen[0]);
            LogUtils.debug("RAPDU = {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(recv,3,ret)));
                ret = 0;
        }else{
            ret = -1;
        }
        return ret;
    }

    /**
     * Each flag becomes one byte, 1 or 0, in the order red, green, yellow, blue. The raw execCmd
     * result, either a copied byte count or a negative code, is returned.
     */
    public int controlLed( boolean red, boolean green, boolean yellow,boolean blue ){
        byte[] data = new byte[5];
        byte[] recv = new byte[128];
        LogUtils.error("Enter controlLed");
        if (isDeviceClosed()){
            return -1;
        }
        data[0] = 0x69;
        data[1] = (byte)(red? 0x01 : 0);
        data[2] = (byte)(green? 0x01 : 0);
        data[3] = (byte)(yellow? 0x01 : 0);
        data[4] = (byte)(blue? 0x01 : 0);

        int ret = execCmd(2,Constant.FRAMEID_KEY_TEXT, Constant.CMD_EXTEND_DB, data, recv, 1000);
        LogUtils.debug("controlLed {}", ret);
        if(ret<0) LogUtils.error("controlLed ret {}", ret);
        return ret;
    }

    /**
     * Returns 0 once the worker thread has started, not when a scan result arrives; the result
     * comes later through onFrameListener. timeout is in seconds. isScanning is set before
     * sending, so a second call fails with -1 until the close listener clears the flag.
     */
    public int startScan(int timeout, final OnFrameListener onFrameListener){
        byte[] data = new byte[8];

        LogUtils.error("Enter startScan");
        if (isDeviceClosed()){
            return -1;
        }
        if (isScanning){
            LogUtils.error("Scanning...");
            return -1;
        }

        isScanning = true;

        // On the first result, sends a closing frame and then passes the data on. That frame
        // differs from the start frame only in its last byte, and its own listener clears
        // isScanning.
        final OnFrameListener listener = new OnFrameListener() {
            @Override
            public void onCommResult(int result, final byte[] data) {
                LogUtils.debug("wake = {}", result);
                LogUtils.debug("data = {}", ByteUtils.byteArray2HexString(data));

                OnFrameListener onCloseListener = new OnFrameListener() {
                    @Override
                    public void onCommResult(int close, byte[] data) {
                        isScanning = false;
                        LogUtils.debug("close = {}", close);
                    }
                };

                FrameData fd = initFrameData(Constant.FRAMEID_KEY_EXTTEXT, Constant.CMD_EXTEND_DC, new byte[]{0x01, 0x17, 0x00, 0x60, 0x00, 0x02, 0x1b, 0x30});
                // Type 1 lets the fixed scan-ack frame end that wait with result 0; with type 2
                // the same frame is ignored and the wait goes on.
                execCmd(1, fd, 500, onCloseListener);

                // The first 6 bytes of the frame are stripped. Example: a 10-byte frame gives the
                // caller 4 bytes; 6 or fewer bytes give null.
                if (data!=null && data.length>6){
                    onFrameListener.onCommResult(result, Arrays.copyOfRange(data, 6, data.length));
                }else{
                    onFrameListener.onCommResult(result, null);
                }
            }
        };

        data[0] = 0x01;
        data[1] = 0x17;
        data[2] = 0x00;
        data[3] = 0x60;
        data[4] = 0x00;
        data[5] = 0x02;
        data[6] = 0x1B;
        data[7] = 0x31;

        int ret = execCmd(2, initFrameData(Constant.FRAMEID_KEY_EXTTEXT, Constant.CMD_EXTEND_DC, data), timeout*1000, listener);
        LogUtils.debug("start = {}", ret);
        return ret;
    }


    /**
     * timeout is converted to milliseconds first, so the same value is packed into the payload and
     * used as the wait. Only the first 10 of the 36 buffer bytes are sent.
     */
    public int searchCert(int timeout, final OnFrameListener onFrameListener){
        byte[] data = new byte[36];
        timeout *= 1000;

        LogUtils.error("Enter searchCert");
        if (isDeviceClosed()){
            return -1;
        }

        OnFrameListener listener = new OnFrameListener() {
            @Override
            public void onCommResult(int result, byte[] data) {
                LogUtils.debug("searchCert | onFrameListener = {}" , result);
                // Only a 7-byte reply counts; its last byte 0 maps to 0 and any other value to -1.
                // Every other outcome, including a timeout (-3), reaches the caller as -1.
                if (data!=null && data.length==7){
                    LogUtils.debug("data = {}", ByteUtils.byteArray2HexString(data));
                    onFrameListener.onCommResult(data[6] == 0 ? 0:-1, null);
                }else{
                    onFrameListener.onCommResult(-1, null);
                }
            }
        };

        data[0] = 0x01;
        data[1] = 0x12;
        data[2] = 0x00;
        data[3] = 0x03;
        data[4] = 0x00;
        data[5] = 0x04;
        // Big-endian packing. Example: 5 seconds gives 5000 = 0x00001388, which is sent as 00 00
        // 13 88.
        data[6] = (byte)(timeout>>24 & 0xff);
        data[7] = (byte)(timeout>>16 & 0xff);
        data[8] = (byte)(timeout>>8 & 0xff);
        data[9] = (byte)(timeout & 0xff);

        int ret = execCmd(2, initFrameData(Constant.FRAMEID_KEY_EXTTEXT, Constant.CMD_EXTEND_DC, Arrays.copyOf(data,10)), timeout, listener);
        LogUtils.debug("start searchCert = {}", ret);
        return ret;
    }

    public int readCert(int timeout, final OnFrameListener onFrameListener){
        byte[] data = new byte[36];

        LogUtils.error("Enter readCert");
        if (isDeviceClosed()){
            return -1;
        }

        OnFrameListener listener = new OnFrameListener() {
            @Override
            public void onCommResult(int result, byte[] data) {
                LogUtils.debug("readCert | onFrameListener = {}" , result);
                // Only replies longer than 512 bytes are treated as data, with the first 6 bytes
                // stripped. A timeout or any short frame is reported as -1.
                if (data!=null && data.length>512){
                    LogUtils.debug("data = {}", ByteUtils.byteArray2HexString(data));
                    onFrameListener.onCommResult(0, Arrays.copyOfRange(data, 6, data.length));
                }else{
                    onFrameListener.onCommResult(-1, null);
                }
            }
        };

        data[0] = 0x01;
        data[1] = 0x12;
        data[2] = 0x00;
        data[3] = 0x05;
        data[4] = 0x00;
        data[5] = 0x01;
        data[6] = 0x00;

        int ret = execCmd(2, initFrameData(Constant.FRAMEID_KEY_EXTTEXT, Constant.CMD_EXTEND_DC, Arrays.copyOf(data,7)), timeout*1000, listener);
        LogUtils.debug("start readCert = {}", ret);

        if(ret<0) LogUtils.error("readCert ret {}", ret);
        return ret;
    }

    /**
     * The payload is 6 fixed bytes followed by v copies of 0x21, so size is 6 + v. With a 36-byte
     * buffer, v must stay at or below 30; a negative v sends no repetitions. The wait is up to
     * 30000 ms.
     */
    public int beeper(byte v){
        byte[] data = new byte[36];
        byte[] recv = new byte[2048];

        LogUtils.error("Enter beeper");
        if (isDeviceClosed()){
            return -1;
        }
        data[0] = 0x01;
        data[1] = 0x10;
        data[2] = 0x10;
        data[3] = 0x12;
        data[4] = 0x01;
        data[5] = v;
        int size = 6;
        for(int i=0; i<v; ++i)
        {
            data[size++] = 0x21;
        }
        int ret = execCmd(2, Constant.FRAMEID_KEY_EXTTEXT, Constant.CMD_EXTEND_DC, Arrays.copyOf(data,size), recv, 30000);
        LogUtils.debug("play {}", ret);
        if(ret<0){
            LogUtils.error("play ret {}", ret);
            return -1;
        }
        return 0;
    }

    /**
     * isScanning is cleared even when the device is closed. Pending asynchronous latches are
     * released before the cancel order is sent, so their threads stop waiting and their observers
     * ignore any further frames.
     */
    public void cancel( ){
        byte[] _recv = new byte[128];

        isScanning = false;
        if (isDeviceClosed()){
            return;
        }

        LogUtils.error("Enter cancel");
        for (final CountDownLatch countDownLatch : countSet){
            try {
                countDownLatch.countDown();
            } catch (NullPointerException e) {
                LogUtils.debug("countDownLatch a null object reference");
            }
        }
        // Type 0 lets a CMD_DATA_OK reply end this 100 ms wait. All observers are removed
        // afterwards, which also drops any observers a released thread has not yet removed.
        int ret = execCmd(0, Constant.FRAMEID_KEY_ORDER, Constant.CMD_CANCEL, null, _recv, 100 );
        LogUtils.debug("cancel ret = {}", ret );
        mSubject.removeAllObserver();
    }


    /**
     * Returns the number of bytes copied into recv, 0 when either side has no data, -1 on a send
     * failure or a CMD_EXEC_ERR reply, and -3 on a timeout or when no reply was stored. The slot
     * key comes from the request's cmd1, whatever the reply's own cmd1 is.
     */
    private int execCmd(final int type, final byte cmd2, final byte cmd1, byte[] data, final byte[] recv, int timeout){
        LogUtils.debug("timeout = {}", timeout);

        final String frameStr = ByteUtils.byte2BinaryString(cmd1);

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        LogUtils.debug("currentThread = {}, Priority {}", Thread.currentThread(), Thread.currentThread().getPriority());

        ZeroOneObserver zeroOneObserver = new ZeroOneObserver(mCommInterface) {
            @Override
            public void notifyMessage(FrameData cmdData) {
                // CMD_DATA_OK ends the wait only for type 0. CMD_DATA_ERR ends it without storing
                // a frame, so the call returns -3. A cmd2 0x40 frame with data[1] equal to 0 is
                // only logged and the wait goes on. Every other frame is stored and ends the wait.
                if (cmdData.cmd1 == Constant.CMD_DATA_OK) {
                    if (type == 0) {
                        setRespFrame(frameStr, cmdData);
                        countDownLatch.countDown();
                    }

                } else if (cmdData.cmd1 == Constant.CMD_DATA_ERR) {
                    LogUtils.error("response Data error");
                    countDownLatch.countDown();
                } else if (cmdData.cmd2 == 0x40 && cmdData.data[1] == 0) {
                    LogUtils.error("上电正确，正在寻卡");
                } else if (cmdData.cmd2 == 0x46) {
                    LogUtils.error("cmd exec ok");
                    setRespFrame(frameStr, cmdData);
                    countDownLatch.countDown();
                } else {
                    setRespFrame(frameStr, cmdData);
                    countDownLatch.countDown();
                }
            }
        };

        // The observer is registered before the frame is sent, so the reply cannot pass it by.
        mSubject.registerObserver(zeroOneObserver);
        int ret = zeroOneObserver.sendData(initFrameData(cmd2, cmd1, data));
        if(ret<0){
            LogUtils.debug("sendData err = {}", ret);
            mSubject.removeObserver(zeroOneObserver);
            return -1;
        }

        boolean success = false;
        try {
            // An interrupt leaves success false, so it is reported as the timeout code -3.
            success = countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mSubject.removeObserver(zeroOneObserver);

        // Read even after a timeout, so a reply that arrives late is cleared from its slot rather
        // than left for the next call.
        FrameData respData = getRespFrame(frameStr);

        if(success && respData!=null){
            if(respData.cmd1 == Constant.CMD_EXEC_ERR){
                return -1;
            }
            if(respData.data != null && recv != null){
                // The copy is capped by recv. Example: a 200-byte reply into a 128-byte recv
                // returns 128.
                int size = Math.min(recv.length, respData.data.length);
                System.arraycopy(respData.data, 0, recv, 0, size);
                return size;
            }
            return 0;
        }else{
            LogUtils.debug("time out");
            return -3;
        }
    }

    /**
     * Returns -2 if the frame, the listener or the interface is null; otherwise it returns 0 right
     * after starting a worker thread. The listener is then called from the observer callback with
     * the reply outcome, with -1 on a send failure, or with -3 on a timeout.
     */
    private int execCmd(final int type, FrameData fd, final int timeout, final OnFrameListener onFrameListener) {
        if (fd == null || onFrameListener == null || mCommInterface == null) {
            return -2;
        }
        LogUtils.debug("timeout = {}", timeout);

        Thread thread = new Thread() {
            int ret;
            boolean isZero = false;
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            @Override
            public void run() {
                super.run();

                ZeroOneObserver observer = new ZeroOneObserver(mCommInterface) {
                    @Override
                    public void notifyMessage(FrameData data) {
                        // Once the wait has ended, later frames belong to later calls.
                        if (countDownLatch.getCount() == 0) {
                            return;
                        }
                        // CMD_DATA_OK is only logged; the wait continues for a frame that carries
                        // data.
                        if(data.cmd1 == Constant.CMD_DATA_OK){
                            LogUtils.debug("notifyMessage Ok data");
                        }else if(data.cmd1 == Constant.CMD_EXTEND_DC && data.data!=null && data.data.length == 7){
                            if (Arrays.equals(ByteUtils.hexString2ByteArray("01170060000106"), data.data)) {
                                LogUtils.error("response scan ack");
                                if (type == 1) {
                                    onFrameListener.onCommResult(0, null);
                                    countDownLatch.countDown();
                                }
                            } else if (Arrays.equals(ByteUtils.hexString2ByteArray("01120003000100"), data.data)) {
                                LogUtils.error("response read cert");
                                onFrameListener.onCommResult(0, data.data);
                                countDownLatch.countDown();
                            } else {
                                onFrameListener.onCommResult(-1, null);
                                countDownLatch.countDown();
                            }
                        }else if(data.cmd2 == 0x40&&data.data!=null && data.data[1] == 0){
                            LogUtils.error("上电正确，正在寻卡");
                        }else if(data.cmd2 == 0x46){
                            LogUtils.error("cmd exec ok");
                            onFrameListener.onCommResult(0, data.data);
                            countDownLatch.countDown();
                        }else {
                            onFrameListener.onCommResult(0, data.data);
                            countDownLatch.countDown();
                        }
                    }
                };

                mSubject.registerObserver(observer);
                ret = observer.sendData(fd);
                if (ret < 0) {
                    LogUtils.debug("sendData err = {}", ret);
                    mSubject.removeObserver(observer);
                    onFrameListener.onCommResult(-1, null);
                    return;
                }

                // The latch is added only after a successful send, so cancel releases only waits
                // that are actually in progress.
                countSet.add(countDownLatch);
                try{
                    try {
                        isZero = countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        LogUtils.debug("countDownLatch InterruptedException");
                        return;
                    }
                    countSet.remove(countDownLatch);
                    mSubject.removeObserver(observer);
                } catch (NullPointerException e) {
                    LogUtils.debug("mSubject a null object reference");
                    return;
                }
                // A latch released by cancel counts as not timed out, so the listener gets no -3
                // in that case.
                if(!isZero) {
                    onFrameListener.onCommResult(-3, null);
                }
            }
        };
        thread.start();
        return 0;
    }

    /**
     * Clears the buffer before closing the link, then drops the interface, subject and stored
     * replies so isDeviceClosed returns true. Worker threads still waiting find mSubject null and
     * leave through their null-pointer catch.
     */
    @Override
    public void close() {
        isScanning = false;
        if(mCommInterface!=null){
            mCommInterface.commClearBuffer();
            mCommInterface.commClose();
        }
        mUsbCdc = null;
        mCommInterface = null;
        if(mSubject!=null) {
            mSubject.removeAllObserver();
        }
        mSubject = null;

        mRespList.clear();
    }

    @Override
    public boolean isDeviceClosed() {
        if( mCommInterface == null || mSubject == null )
        {
            LogUtils.debug("Device is closed!");
            return true;
        }
        return false;
    }

    /**
     * Every frame gets header 0x01 and end 0x03; data may be null, as the cancel order sends it.
     */
    private FrameData initFrameData(byte frameId, byte cmd1, byte[] data){
        FrameData frameData = new FrameData();
        frameData.header = 0x01;
        frameData.end = 0x03;
        frameData.cmd1 = cmd1;
        frameData.frameId = frameId;
        frameData.data = data;

        return frameData;
    }

    /**
     * Reads and empties the slot in one step; putting null rather than removing leaves the key in
     * place with no frame in it.
     */
    private FrameData getRespFrame( String frameStr ){
        FrameData fd = mRespList.get( frameStr );
        if(fd!=null)
            mRespList.put( frameStr, null);

        return fd;
    }
    private void setRespFrame( String frameStr, FrameData respFrame ){
        mRespList.put( frameStr, respFrame);
    }
}

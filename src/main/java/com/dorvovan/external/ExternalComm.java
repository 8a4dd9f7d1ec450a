/*
 * Exchanges frames with an external device over a CommInterface. Outgoing frames are built as SOH
 * bytes, frame id, cmd, length, data, an optional ETX and a checksum, then written to the port;
 * replies are polled from the port into a ByteBuffer and decoded by a byte-by-byte state machine.
 * Two parsers exist. One fills a given frame object and serves the step-by-step path: the
 * three-argument sendFrameData, then receiveAckFrame, then receiveTextFrame. The other stores the
 * first good frame in mRecvCmdFrame and the next in mRecvTextFrame and serves the one-call
 * exchanges, so each exchanging entry point resets both fields to null first. Results are 0 or
 * negative codes, except receiveFrameData, which returns a byte count.
 */
package com.dorvovan.external;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * Exchanges keep their results in instance fields, so each call overwrites what the previous call
 * left there.
 */
public class ExternalComm {
    // soh,frameid,cmd,txlen,data,[etx,]check
    private static final byte CMD_FRAME = 0x13;
    /**
     * Cmd values compared against received frames; an accepted frame whose cmd is FRAME_DATA_ERR
     * or FRAME_CMD_ERR turns a completed exchange into ERROR.
     */
    private static final byte FRAME_ACK_OK = 0x20;
    private static final byte FRAME_CMD_ERR = (byte) 0xF3;
    private static final byte FRAME_CMD_OK = (byte) 0xF4;
    private static final byte FRAME_DATA_ERR = 0x2F;
    /**
     * These three are checked only by the listener variant of sendFrameData, on the frames it
     * received.
     */
    private static final byte FRAME_CMD_PIN_CANCEL = (byte) 0xBC;
    private static final byte FRAME_CMD_PIN_INPUT_OK = (byte) 0xE5;
    private static final byte FRAME_CMD_PIN_ENCRYPT_ERR = (byte) 0xE4;

    /**
     * Result codes of the public methods; the parsers also return a bare -99 for a frame still
     * arriving, which receiveTextFrame and the exchange loops treat as a signal to keep reading.
     */
    private static final int SUCCESS = 0;
    private static final int ERROR = -1;
    private static final int ERROR_PARAM = -2;
    private static final int ERROR_TIMEOUT = -3;
    private static final int ERROR_CANCEL = -6;
    /**
     * Capacity of the ack receive buffer; the other receive loops use BUFF_LEN. When a read would
     * not fit, the buffer is cleared and the earlier bytes are lost, so a frame has to arrive
     * within one buffer's worth of bytes.
     */
    private static final int EXT_BUF_SIZE = 64;
    private static final int BUFF_LEN = 1024;

    /**
     * Set by cancel(), possibly from another thread, and polled once per loop pass; every receive
     * loop sets it to false on entry, so a cancel() issued before the call starts has no effect.
     */
    private volatile boolean mIsCancel;
    /**
     * Last frame built for sending; replaced by the next send.
     */
    private ExternalFrameData mSendFrameData;
    /**
     * Filled by the one-buffer parseFrame: the first frame with a good checksum goes here, the
     * next to mRecvTextFrame, and only while this field is still null.
     */
    private ExternalFrameData mRecvCmdFrame;
    private ExternalFrameData mRecvTextFrame;
    /**
     * Targets of the two-argument parseFrame, used by receiveAckFrame and receiveTextFrame; each
     * of those calls replaces its object with a new one before reading.
     */
    private ExternalFrameData mAckFrame;
    private ExternalFrameData mTextFrame;
    /**
     * Port used for every open, write, read, clear and close; the loops treat a read result of 0
     * as nothing yet and -1 as failure.
     */
    private CommInterface mComm;

    public ExternalComm(CommInterface comm) {
        this.mComm = comm;
    }

    /**
     * Only raises the flag; a running loop sees it on its next pass, after the current sleep, and
     * returns ERROR_CANCEL, with the three-argument exchanges clearing and closing the port first.
     */
    public void cancel() {
        LogUtils.debug("cancel read");
        mIsCancel = true;
    }

    /**
     * Parses the bytes written so far into frameData; j walks soh(0), frame id(1), cmd(2),
     * length(3), data(4), ETX(5) and checksum(6), a command frame jumping from 2 to 6 and a zero
     * length from 3 to 5. Returns SUCCESS once a checksum matched, ERROR on a mismatch or an empty
     * extended command, ERROR_PARAM for a null buffer, and -99 when the bytes ran out before any
     * checksum. Example: SOH, CMD_FRAME, cmd and a matching byte give SUCCESS after four bytes.
     */
    private int parseFrame(ByteBuffer recvBuf, ExternalFrameData frameData) {
        if (null == recvBuf) {
            return ERROR_PARAM;
        }

        // recvBuf must come in write mode; flip() turns it to read mode and it stays so on return,
        // so callers that keep reading must turn it back, as the rewind() and compact() pairs
        // below do.
        recvBuf.flip();
        int cnt = 0;
        int leftLen = 0;
        int j = 0;
        byte[] buf = null;
        boolean checked = false;

        while (recvBuf.hasRemaining()) {
            byte data = recvBuf.get();
            switch (j) {
                case 0: {   //find soh
                    if (data == ExternalConstant.FRAMEID_SOH) {
                        frameData.setSoh(data);
                        j++;
                        cnt = 0;
                    } else {
                        LogUtils.debug(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", data, j));
                        // compact() then flip() removes every byte read so far, this one included,
                        // and leaves the rest readable from index 0, so junk before an SOH does
                        // not stay in the buffer.
                        recvBuf.compact();
                        recvBuf.flip();
                    }
                    break;
                }
                case 1: {   //find frame id
                    if (data == ExternalConstant.FRAMEID_SOH) {    //连续两次收到soh
                        // continue restarts the while loop with j still 1, so a run of SOH bytes,
                        // like the four formFrameData writes, counts as one.
                        continue;
                    }
                    // Only the two key text ids and CMD_FRAME are accepted; any other byte is
                    // dropped along with what was read before it, and j stays at 1.
                    if (data == ExternalConstant.FRAMEID_KEY_TEXT || data == CMD_FRAME || data == ExternalConstant.FRAMEID_KEY_EXTTEXT) {
                        frameData.setFrameId(data);
                        j++;
                    } else {
                        LogUtils.debug(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", data, j));
                        recvBuf.compact();
                        recvBuf.flip();
                    }
                    break;
                }
                case 2: {   //find cmd
                    frameData.setCmd(data);
                    if (frameData.getFrameId() == CMD_FRAME) {
                        // Command frames carry no length or data, so the next byte is taken as the
                        // checksum.
                        j = 6;
                    } else {
                        j++;
                        leftLen = 0;
                    }
                    break;
                }
                case 3: {   //find len
                    if (frameData.getFrameId() == ExternalConstant.FRAMEID_KEY_EXTTEXT) {
                        // Extended text frames have a two-byte length, high byte first: 0x01 then
                        // 0x02 gives 258. cnt, reset to 0 at the SOH, counts the two bytes, and
                        // the first byte only breaks and waits for the second.
                        leftLen = (leftLen << 8) | (data & 0x000000ff);
                        cnt++;
                        if (cnt < 2) {
                            break;
                        }
                    } else {
                        leftLen = data & 0x000000ff;
                    }

                    if (frameData.getCmd() == ExternalConstant.CMD_EXTEND_DD) {   //扩展命令占用一个长度
                        // The ext cmd byte is counted in the length, so a length of 0 cannot hold
                        // it; it is read straight from the buffer here rather than through a
                        // state.
                        if (leftLen < 1 || !recvBuf.hasRemaining()) {
                            return ERROR;
                        }
                        frameData.setExtCmd(recvBuf.get());
                        leftLen--;
                    }

                    // buf holds exactly the data bytes. Example: length 3 on a CMD_EXTEND_DD frame
                    // leaves one ext cmd byte and a 2-byte buf; length 0 stores an empty array and
                    // goes on to the ETX state.
                    buf = new byte[leftLen];
                    cnt = 0;
                    if (leftLen == 0) {
                        frameData.setData(buf);
                        j += 2;
                    } else {
                        j++;
                    }

                    break;
                }
                case 4: {   //将业务数据临时存储到buf中，存到buf中数据是完整的
                    buf[cnt] = data;
                    cnt++;
                    if (cnt >= leftLen) {
                        j++;
                        frameData.setData(buf);
                        cnt = 0;
                    }
                    break;
                }
                case 5: {   //find etx
                    // A byte other than ETX here drops everything read so far and restarts at
                    // state 0, so a frame with a wrong length field is abandoned and the search
                    // resumes at the next SOH.
                    if (data == ExternalConstant.FRAMEID_ETX) {
                        frameData.setEtx(data);
                        j++;
                    } else {
                        recvBuf.compact();
                        recvBuf.flip();
                        j = 0;
                    }
                    break;
                }
                case 6: {   //find check
                    // A bad checksum returns ERROR at once. A good one only breaks, j stays 6, and
                    // each remaining byte is checked against the same sum. When the buffer runs
                    // out before a checksum was found, the frame is still partial (-99).
                    if (frameData.getSum() != data) {
                        LogUtils.debug("命令解析失败");
                        LogUtils.debug(String.format(Locale.US, "收到 0x%02x；计算 0x%02x", data, frameData.getSum()));
                        recvBuf.compact();
                        recvBuf.flip();
                        return ERROR;
                    }
                    checked = true;
                    break;
                }

                default:
                    break;
            }
        }
        return checked ? SUCCESS : -99;
    }

    //接收应答帧
    public int receiveAckFrame(int timeout_ms) {
        // Waits for one ack frame: polls every 50 ms, reading at most 8 bytes each time into a
        // 64-byte buffer, and parses once 7 bytes are in. A timeout_ms of 0 or less never times
        // out. The result of that first parse is returned as is, so a frame not yet complete comes
        // back as -99 rather than being awaited.
        mIsCancel = false;
        ByteBuffer recvBuf = ByteBuffer.allocate(EXT_BUF_SIZE);
        byte[] buffer;
        int dataLen = 8;
        long timeId;
        // Twice the read size; only the first dataLen bytes are ever filled.
        buffer = new byte[(int) (dataLen * 2)];
        mAckFrame = new ExternalFrameData();
        timeId = System.currentTimeMillis();

        do {
            try {
                // The sleep comes before the timeout and cancel checks, so each pass waits even
                // when data is ready; an interrupt only ends one sleep early and the loop carries
                // on.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Measured from the start of the call: with 500, the first pass after more than 500 ms
            // returns ERROR_TIMEOUT.
            if (timeout_ms > 0 && (System.currentTimeMillis() > timeId + timeout_ms)) {
                return ERROR_TIMEOUT;
            }
            if (mIsCancel) {
                return ERROR_CANCEL;
            }

            int readLen = mComm.commRead(buffer, dataLen);

            if (readLen == 0) {
                continue;
            } else if (readLen == -1) {
                return ERROR;
            }

            // 防止缓存区数据越界
            if (recvBuf.capacity() < recvBuf.position() + readLen) {
                // Clearing drops all earlier bytes: with 60 bytes buffered and 8 read, 68 exceeds
                // 64, so only the new 8 remain.
                recvBuf.clear();
            }

            // 把接收到的数据放在缓存中
            recvBuf.put(Arrays.copyOfRange(buffer, 0, readLen));
            LogUtils.error("ACK 接收: {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(buffer, 0, readLen)));
            // 校验接收的数据长度
            if (recvBuf.position() < 7) {
                LogUtils.debug("当前数据长度：{}", recvBuf.position());
                continue;
            }
            int resp = parseFrame(recvBuf, mAckFrame);
            if (resp != SUCCESS) {
                LogUtils.debug("receive failed");
            }
            // FRAME_DATA_ERR overrides the parse result; any other cmd leaves resp, including
            // ERROR or -99, as the return value.
            if (mAckFrame.getCmd() == FRAME_DATA_ERR) {
                LogUtils.debug("receive failed");
                return ERROR;
            }
            return resp;
        } while (true);
    }

    /*************************************************************************
     * @param timeout_ms 超时时间(ms)，如果为-1，则一直等待
     * @param type       单次读取长度，小于等于0时为128
     * @return 接收结果
     */
    public int receiveTextFrame(int timeout_ms, int type) {
        mIsCancel = false;
        // Unlike receiveAckFrame, the bytes survive an incomplete parse and are parsed again after
        // each read, until a checksum matches or fails, a read fails, the timeout passes or
        // cancel() is called.
        ByteBuffer recvBuf = ByteBuffer.allocate(BUFF_LEN);

        byte[] buffer = new byte[128];
        if (type > 0) {
            buffer = new byte[type];
        }
        long timeId;

        mTextFrame = new ExternalFrameData();
        timeId = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (timeout_ms > 0 && (System.currentTimeMillis() > timeId + timeout_ms)) {
                return ERROR_TIMEOUT;
            }
            if (mIsCancel) {
                return ERROR_CANCEL;
            }
            int readLen = mComm.commRead(buffer, buffer.length);
            if (readLen == 0) {
                continue;
            } else if (readLen == -1) {
                // A failed read leaves the loop, and the method then returns ERROR.
                break;
            } else {
                if (recvBuf.capacity() < recvBuf.position() + readLen) {
                    recvBuf.clear();
                }
                recvBuf.put(Arrays.copyOfRange(buffer, 0, readLen));
                LogUtils.error("TEXT 接收: {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(buffer, 0, readLen)));
                //解析数据
                int ret = parseFrame(recvBuf, mTextFrame);
                // Each parse overwrites the same mTextFrame, so this check can fire as soon as the
                // cmd byte has been seen, before the frame is whole.
                if (mTextFrame.getCmd() == FRAME_DATA_ERR) {
                    LogUtils.debug("received failed");
                    break;
                }
                // A frame still arriving keeps its bytes, and is parsed again with the next read.
                if (ret == -99) {
                    recvBuf.rewind();
                    recvBuf.compact();
                    continue;
                }
                // ret here is SUCCESS with mTextFrame filled, or ERROR after a bad checksum or an
                // empty extended command.
                return ret;
            }
        } while (true);

        return ERROR;
    }

    /**
     * Writes sendBuf, if given, without opening or closing the port, then polls every 30 ms,
     * reading up to 512 bytes, until the one-buffer parseFrame accepts a first frame. The caller
     * must have set mRecvCmdFrame and mRecvTextFrame to null. timeout_ms is in milliseconds, and 0
     * or less waits forever.
     */
    public int extPinPadComm(byte[] sendBuf, int timeout_ms) {
        mIsCancel = false;
        long timeId;
        ByteBuffer recvBuf = ByteBuffer.allocate(BUFF_LEN);
        byte[] buffer = new byte[512];

        if (sendBuf != null) {
            LogUtils.error("send: {}", ByteUtils.byteArray2HexString(sendBuf));
            int writeLen = mComm.commWrite(sendBuf, sendBuf.length);
            // A write of 0 or fewer bytes fails at once; a short positive write is accepted.
            if (writeLen <= 0) {
                LogUtils.debug("commWrite {}", writeLen);
                return ERROR;
            }
        }

        timeId = System.currentTimeMillis();
        LogUtils.debug("timeId:{}", timeId);

        do {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (timeout_ms > 0 && (System.currentTimeMillis() > timeId + timeout_ms)) {
                LogUtils.error("timeout");
                return ERROR_TIMEOUT;
            }
            if (mIsCancel) {
                LogUtils.debug("cancel read");
                return ERROR_CANCEL;
            }

            int readLen = mComm.commRead(buffer, 512);
            if (readLen == 0) {
                continue;
            } else if (readLen == -1) {
                break;
            } else {
                //防止缓存区数据越界
                if (recvBuf.capacity() < recvBuf.position() + readLen) {
                    recvBuf.clear();
                }
                recvBuf.put(Arrays.copyOfRange(buffer, 0, readLen));
                LogUtils.error("接收: {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(buffer, 0, readLen)));
                // Below 8 bytes no parse runs and the buffer stays in write mode, so the next read
                // simply appends.
                if (recvBuf.position() < 8) {
                    LogUtils.debug("当前数据长度：{}", recvBuf.position());
                    continue;
                }

                int ret = parseFrame(recvBuf);
                LogUtils.debug("parseFrame ret:{}", ret);
                // -99 means the length field announced more bytes than are buffered; a SUCCESS
                // parse that set no command frame found no whole frame either. rewind() and
                // then compact() undo the earlier flip(): compact() moves data from position 0 up
                // to the limit, the limit being the old write position, so every byte is kept and
                // the buffer is ready for more writes.
                if (isIncomplete(ret, false)) {   //数据未完全接收
                    recvBuf.rewind();
                    recvBuf.compact();
                    continue;
                }
                // A first frame whose cmd is FRAME_DATA_ERR fails the exchange even though its
                // checksum matched.
                if (mRecvCmdFrame != null && mRecvCmdFrame.getCmd() == FRAME_DATA_ERR) {
                    LogUtils.debug("received failed");
                    return ERROR;
                }

                // ret here is SUCCESS with mRecvCmdFrame set, or ERROR from a bad checksum or an
                // empty extended command.
                return ret;
            }
        } while (true);
        // Reached only after a read returns -1.
        return ERROR;
    }

    /**
     * Full exchange for the synchronous senders and the listener path: reopens the port, writes
     * sendBuf, then polls every 200 ms reading 128 bytes until the one-buffer parser is done,
     * clearing and closing the port on every path that breaks out of the loop. timeout_ms is
     * multiplied by 1000 here, so 5 waits about 5000 ms; 0 or less waits forever. With async set,
     * a lone command frame is not enough: reading goes on until a second good frame fills
     * mRecvTextFrame.
     */
    private int extPinPadComm(byte[] sendBuf, int timeout_ms, boolean async) throws NullPointerException {
        mIsCancel = false;
        long timeId;
        ByteBuffer recvBuf = ByteBuffer.allocate(BUFF_LEN);
        byte[] buffer = new byte[128];
        int totalLen = 0;
        // Clearing and closing before commOpen starts each exchange on a freshly opened port; any
        // commOpen result other than 0 fails the call.
        mComm.commClearBuffer();
        mComm.commClose();
        int ret = mComm.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen {}", ret);
            return ERROR;
        }

        if (sendBuf != null) {
            LogUtils.error("发送: {}", ByteUtils.byteArray2HexString(sendBuf));
            int writeLen = mComm.commWrite(sendBuf, sendBuf.length);
            if (writeLen <= 0) {
                LogUtils.debug("commWrite {}", writeLen);
                return ERROR;
            }
        }

        timeId = System.currentTimeMillis();

        do {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (timeout_ms > 0 && (System.currentTimeMillis() > timeId + timeout_ms * 1000)) {
                ret = ERROR_TIMEOUT;
                break;
            }
            if (mIsCancel) {
                ret = ERROR_CANCEL;
                break;
            }

            LogUtils.debug("data length:{}", buffer.length);
            int dataLen = mComm.commRead(buffer, buffer.length);
            LogUtils.debug("dataLen:{}", dataLen);
            if (dataLen == 0) {
                continue;
            } else if (dataLen == -1) {
                ret = ERROR;
                break;
            } else {
                if (recvBuf.capacity() < recvBuf.position() + dataLen) {
                    recvBuf.clear();
                }
                recvBuf.put(Arrays.copyOfRange(buffer, 0, dataLen));
                // totalLen counts every byte received and only sets how much of the backing array
                // is logged.
                totalLen += dataLen;
                LogUtils.error("接收: {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(recvBuf.array(), 0, totalLen)));

                ret = parseFrame(recvBuf);
                // mRecvCmdFrame is only set by a parse with a valid checksum. A frame still
                // arriving keeps its bytes and reading goes on; in async mode that lasts until the
                // text frame after the command frame is parsed.
                boolean incomplete = isIncomplete(ret, async);
                // Two outcomes return ERROR at once: a parse that failed before any frame was
                // accepted, and an accepted first frame whose cmd is FRAME_DATA_ERR. A bad
                // checksum on a later frame instead breaks out, and ERROR is returned after the
                // port is closed.
                if (mRecvCmdFrame == null && !incomplete || mRecvCmdFrame != null && mRecvCmdFrame.getCmd() == FRAME_DATA_ERR) {
                    LogUtils.debug("received failed");
                    return ERROR;
                }
                if (incomplete) {
                    recvBuf.rewind();
                    recvBuf.compact();
                } else {
                    break;
                }
            }
        } while (true);

        mComm.commClearBuffer();
        mComm.commClose();

        // ret is SUCCESS, ERROR, ERROR_TIMEOUT or ERROR_CANCEL; a SUCCESS here always has
        // mRecvCmdFrame set, and in async mode mRecvTextFrame too.
        return ret;
    }

    /**
     * Same exchange as the three-argument extPinPadComm, polling every 100 ms, with one
     * difference: when the very first read brings exactly 8 bytes, they are stored without parsing
     * and the loop reads again, so the first parse sees those 8 bytes together with the next read.
     */
    private int extPinPadCommForMac(byte[] sendBuf, int timeout_ms, boolean async) throws NullPointerException {
        mIsCancel = false;
        long timeId;
        ByteBuffer recvBuf = ByteBuffer.allocate(BUFF_LEN);
        byte[] buffer = new byte[128];
        int totalLen = 0;
        mComm.commClearBuffer();
        mComm.commClose();
        int ret = mComm.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen {}", ret);
            return ERROR;
        }

        if (sendBuf != null) {
            LogUtils.error("发送: {}", ByteUtils.byteArray2HexString(sendBuf));
            int writeLen = mComm.commWrite(sendBuf, sendBuf.length);
            if (writeLen <= 0) {
                LogUtils.debug("commWrite {}", writeLen);
                return ERROR;
            }
        }

        timeId = System.currentTimeMillis();

        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (timeout_ms > 0 && (System.currentTimeMillis() > timeId + timeout_ms * 1000)) {
                ret = ERROR_TIMEOUT;
                break;
            }
            if (mIsCancel) {
                ret = ERROR_CANCEL;
                break;
            }

            LogUtils.debug("data length:{}", buffer.length);
            int dataLen = mComm.commRead(buffer, buffer.length);
            LogUtils.debug("dataLen:{}", dataLen);
            if (dataLen == 0) {
                continue;
            } else if (dataLen == -1) {
                ret = ERROR;
                break;
            } else {
                if (recvBuf.capacity() < recvBuf.position() + dataLen) {
                    recvBuf.clear();
                }
                // totalLen is 0 only before any bytes were stored, so at most one read is held
                // back; e.g. reads of 8 then 20 bytes give one parse over 28 bytes.
                if (dataLen == 8 && totalLen == 0) {
                    LogUtils.error("receive again");
                    recvBuf.put(Arrays.copyOfRange(buffer, 0, dataLen));
                    totalLen += 8;
                    LogUtils.error("接收1: {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(buffer, 0, totalLen)));
                    continue;
                }
                recvBuf.put(Arrays.copyOfRange(buffer, 0, dataLen));
                totalLen += dataLen;
                LogUtils.error("接收: {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(recvBuf.array(), 0, totalLen)));

                ret = parseFrame(recvBuf);
                boolean incomplete = isIncomplete(ret, async);
                if (mRecvCmdFrame == null && !incomplete || mRecvCmdFrame != null && mRecvCmdFrame.getCmd() == FRAME_DATA_ERR) {
                    LogUtils.debug("received failed");
                    return ERROR;
                }
                if (incomplete) {
                    recvBuf.rewind();
                    recvBuf.compact();
                } else {
                    break;
                }
            }
        } while (true);

        mComm.commClearBuffer();
        mComm.commClose();

        return ret;
    }

    /**
     * Whether the frames parsed so far are still arriving: -99, or a SUCCESS parse that set no
     * command frame yet, or in async mode no text frame after it.
     */
    private boolean isIncomplete(int ret, boolean async) {
        // Example: ret SUCCESS with the command frame set and no text frame gives false when async
        // is false and true when it is true; ret ERROR always gives false.
        return ret == -99 || ret == SUCCESS && (mRecvCmdFrame == null || async && mRecvTextFrame == null);
    }

    /**
     * Same states as the two-argument parser, but results go to mRecvCmdFrame and mRecvTextFrame
     * rather than a given object. The checksum is compared with getSum2(), and the length state
     * returns -99 when the buffer lacks the rest of the frame. SUCCESS comes back whenever the
     * bytes run out without an error, even if no frame was accepted, which isIncomplete tells
     * apart.
     */
    private int parseFrame(ByteBuffer recvBuf) {
        ExternalFrameData frameData = new ExternalFrameData();

        if (null == recvBuf) {
            return ERROR_PARAM;
        }

        recvBuf.flip();
        int cnt = 0;
        int leftLen = 0;
        int j = 0;
        byte[] buf = null;

        while (recvBuf.hasRemaining()) {
            byte data = recvBuf.get();
            switch (j) {
                case 0: {   //find soh
                    if (data == ExternalConstant.FRAMEID_SOH) {
                        frameData.setSoh(data);
                        j++;
                        cnt = 0;
                    } else {
                        LogUtils.debug(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", data, j));
                        recvBuf.compact();
                        recvBuf.flip();
                    }
                    break;
                }
                case 1: {   //find frame id
                    if (data == ExternalConstant.FRAMEID_SOH) {    //连续两次收到soh
                        continue;
                    }
                    if (data == ExternalConstant.FRAMEID_KEY_TEXT || data == CMD_FRAME || data == ExternalConstant.FRAMEID_KEY_EXTTEXT) {
                        frameData.setFrameId(data);
                        j++;
                    } else {
                        LogUtils.debug(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", data, j));
                        recvBuf.compact();
                        recvBuf.flip();
                    }
                    break;
                }
                case 2: {   //find cmd
                    frameData.setCmd(data);
                    if (frameData.getFrameId() == CMD_FRAME) {
                        j = 6;
                    } else {
                        j++;
                        leftLen = 0;
                    }
                    break;
                }
                case 3: {   //find len
                    if (frameData.getFrameId() == ExternalConstant.FRAMEID_KEY_EXTTEXT) {
                        leftLen = (leftLen << 8) | (data & 0x000000ff);
                        cnt++;
                        if (cnt < 2) {
                            break;
                        }
                    } else {
                        leftLen = data & 0x000000ff;
                    }
                    LogUtils.debug("rxLen = {}", leftLen);
                    LogUtils.debug("buffer length:{}", recvBuf.remaining());
                    LogUtils.debug("limit:{} position:{} capacity:{} mark:{}", recvBuf.limit(), recvBuf.position(), recvBuf.capacity(), recvBuf.mark());
                    // After the length field the frame still needs leftLen bytes plus ETX and
                    // checksum: length 5 with 6 bytes left returns -99, with 7 goes on. For
                    // CMD_EXTEND_DD the ext cmd byte is inside leftLen, so the same count holds.
                    if (leftLen + 2 > recvBuf.remaining()) {
                        LogUtils.error("The current data has not been received completely, Continue receive!");
                        return -99;
                    }

                    if (frameData.getCmd() == ExternalConstant.CMD_EXTEND_DD) {   //扩展命令占用一个长度
                        // The check above has already made sure the ext cmd byte is buffered, so
                        // only a zero length is refused here.
                        if (leftLen < 1) {
                            return ERROR;
                        }
                        frameData.setExtCmd(recvBuf.get());
                        leftLen--;
                    }

                    buf = new byte[leftLen];
                    cnt = 0;
                    if (leftLen == 0) {
                        frameData.setData(buf);
                        j += 2;
                    } else {
                        j++;
                    }

                    break;
                }
                case 4: {   //将业务数据临时存储到buf中，存到buf中数据是完整的
                    buf[cnt] = data;
                    cnt++;
                    if (cnt >= leftLen) {
                        j++;
                        frameData.setData(buf);
                        cnt = 0;
                    }
                    break;
                }
                case 5: {   //find etx
                    if (data == ExternalConstant.FRAMEID_ETX) {
                        frameData.setEtx(data);
                        j++;
                    } else {
                        recvBuf.compact();
                        recvBuf.flip();
                        j = 0;
                    }
                    break;
                }
                case 6: {   //find check
                    if (frameData.getSum2() != data) {
                        LogUtils.debug("命令解析失败");
                        LogUtils.debug(String.format(Locale.US, "收到 0x%02x；计算 0x%02x", data, frameData.getSum()));
                        recvBuf.compact();
                        recvBuf.flip();
                        return ERROR;
                    } else {
                        //第一帧为指令帧，之后为文本帧
                        if (mRecvCmdFrame == null) {
                            mRecvCmdFrame = frameData;
                            frameData = new ExternalFrameData();
                            // Resetting j lets a text frame that follows in the same buffer be
                            // parsed into a fresh object. A second good frame in one buffer goes
                            // to mRecvTextFrame, and the state stays at 6. The command frame is
                            // dropped from the buffer, so a text frame still arriving is parsed
                            // again alone.
                            recvBuf.compact();
                            recvBuf.flip();
                            j = 0;
                        } else {
                            mRecvTextFrame = frameData;
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
        // Ending here mid-frame, e.g. after SOH, CMD_FRAME and cmd but before the checksum, still
        // gives SUCCESS; isIncomplete then finds no new frame and reading continues.
        return SUCCESS;
    }

    /**
     * Lays out four SOH bytes, frame id, cmd, a length field and the data when data is non-null,
     * then ETX for the three text ids, then the checksum from getSum(). The length is two bytes,
     * high first, for CMD_EXTEND_DC; otherwise it is one byte keeping only the low 8 bits.
     * Example: KEY_TEXT with 3 data bytes gives 4+1+1+1+3+1+1 = 12 bytes. The whole frame must fit
     * the 512-byte work buffer.
     */
    private byte[] formFrameData(ExternalFrameData frameData) {
        int txLength = 0;
        byte buffer[] = new byte[512];
        if (null == frameData) {
            return null;
        }

        Arrays.fill(buffer, 0, 4, frameData.getSoh());
        txLength += 4;

        buffer[txLength] = frameData.getFrameId();
        txLength++;

        buffer[txLength] = frameData.getCmd();
        txLength++;

        // With null data no length field is written at all, so the frame goes straight from cmd to
        // ETX or checksum.
        if (frameData.getData() != null) {
            if (frameData.getCmd() == ExternalConstant.CMD_EXTEND_DC)  //数据是2个字节，len为实际长度，2个字节
            {
                buffer[txLength] = (byte) ((frameData.getData().length >> 8) & 0x000000ff);
                txLength++;
                buffer[txLength] = (byte) (frameData.getData().length & 0x000000ff);
                txLength++;
            } else {
                buffer[txLength] = (byte) frameData.getData().length;
                txLength++;
            }

            System.arraycopy(frameData.getData(), 0, buffer, txLength, frameData.getData().length);
            txLength += frameData.getData().length;
        }

        //这些帧类型带etx
        if (frameData.getFrameId() == ExternalConstant.FRAMEID_TEXT
                || frameData.getFrameId() == ExternalConstant.FRAMEID_KEY_EXTTEXT
                || frameData.getFrameId() == ExternalConstant.FRAMEID_KEY_TEXT) {
            buffer[txLength] = frameData.getEtx();
            txLength++;
        }

        buffer[txLength] = frameData.getSum();
        txLength++;

        return Arrays.copyOf(buffer, txLength);
    }

    /**
     * Builds an extended frame, which puts the ext cmd byte right after the length field and
     * counts it in the length; the work buffer is the data length plus 32, room for at most 11
     * fixed bytes. Example: KEY_EXTTEXT with 5 data bytes writes the two-byte length 6 and gives
     * 4+1+1+2+1+5+1+1 = 16 bytes.
     */
    private byte[] formExtendFrameData(ExternalFrameData frameData) {
        if (null == frameData) {
            return null;
        }

        byte buffer[];
        int index = 0;
        int dataLen = 0;

        if (frameData.getData() == null) {  //容错
            buffer = new byte[32];
        } else {
            dataLen = frameData.getData().length;
            buffer = new byte[dataLen + 32];
        }

        Arrays.fill(buffer, 0, 4, frameData.getSoh());
        index += 4;

        buffer[index] = frameData.getFrameId();
        index++;

        buffer[index] = frameData.getCmd();
        index++;

        if (0 != dataLen) {
            LogUtils.debug("real data len:{}", dataLen);
            if (frameData.getFrameId() == ExternalConstant.FRAMEID_KEY_EXTTEXT) {   //长度域延长到两个字节
                // The two bytes are stored in the order ByteUtils.short2ByteArrayHigh returns
                // them; the parser reads this field high byte first.
                byte[] dataLength = ByteUtils.short2ByteArrayHigh((short) (dataLen + 1));
                buffer[index] = dataLength[0];
                index++;
                buffer[index] = dataLength[1];
                index++;
            } else {
                buffer[index] = (byte) (dataLen + 1);
                index++;
            }
        } else {
            // Null or empty data still sends a length of 1, covering the ext cmd byte alone; the
            // parsers refuse a length of 0 on CMD_EXTEND_DD frames.
            buffer[index] = 0x01;
            index++;
        }

        buffer[index] = frameData.getExtCmd();
        index++;

        if (0 != dataLen) {
            System.arraycopy(frameData.getData(), 0, buffer, index, dataLen);
            index += frameData.getData().length;
        }

        //这些帧类型带etx
        if (frameData.getFrameId() == ExternalConstant.FRAMEID_TEXT
                || frameData.getFrameId() == ExternalConstant.FRAMEID_KEY_EXTTEXT
                || frameData.getFrameId() == ExternalConstant.FRAMEID_KEY_TEXT) {
            buffer[index] = frameData.getEtx();
            index++;
        }

        buffer[index] = frameData.getSum();
        index++;

        return Arrays.copyOf(buffer, index);
    }

    //分步发送：发送帧、接收应答帧、接收文本帧
    public int sectionFrameData(byte frameid, byte cmd, byte[] data, byte[] response, int timeout_ms) {
        // The three-argument sendFrameData reopens the port and writes, receiveAckFrame waits for
        // the ack, then receiveTextFrame waits for the text frame. Each receive step starts its
        // own timer, so the total wait can reach about twice timeout_ms, and 0 passes the check
        // and means no limit. Any failing step returns ERROR, its own code only being logged.
        int ret = 0;

        if (timeout_ms < 0) {
            LogUtils.debug("Enter sendFrameData PARAM_ERROR");
            return ERROR_PARAM;
        }
        ret = sendFrameData(frameid, cmd, data);
        if (ret != SUCCESS) {
            LogUtils.debug("sendFrameData err {}", ret);
            return ERROR;
        }

        ret = receiveAckFrame(timeout_ms);
        if (ret != SUCCESS) {
            LogUtils.debug("Ack err {}", ret);
            return ERROR;
        }

        ret = receiveTextFrame(timeout_ms, 0);
        if (ret != SUCCESS) {
            LogUtils.debug("Text err {}", ret);
            return ERROR;
        }

        // response gets at most response.length bytes; a longer payload is cut and a shorter one
        // leaves the rest of response unchanged.
        if (response != null && mTextFrame.getData() != null) {
            System.arraycopy(mTextFrame.getData(), 0, response, 0, Math.min(mTextFrame.getData().length, response.length));
        }

        return ret;
    }

    /**
     * Sends and waits through the two-argument extPinPadComm, which neither opens nor closes the
     * port and counts timeout_ms in milliseconds. The call fails on a command frame with
     * FRAME_DATA_ERR or FRAME_CMD_ERR or a text frame with FRAME_CMD_ERR; otherwise the text
     * frame's data, if any, is copied to response. Since that exchange stops at the first accepted
     * frame, mRecvTextFrame is set only when a second frame was in the same buffer.
     */
    public int frameData(byte frameid, byte cmd, byte[] data, byte[] response
            , int timeout_ms) {
        byte[] sendBuf;
        int ret = 0;

        if (timeout_ms < 0) {
            LogUtils.debug("Enter sendFrameData PARAM_ERROR");
            return ERROR_PARAM;
        }

        mSendFrameData = new ExternalFrameData();
        mSendFrameData.setFrameId(frameid);
        mSendFrameData.setCmd(cmd);
        mSendFrameData.setData(data);
        mSendFrameData.setSoh(ExternalConstant.FRAMEID_SOH);
        mSendFrameData.setEtx(ExternalConstant.FRAMEID_ETX);
        sendBuf = formFrameData(mSendFrameData);

        // Must happen before the exchange, since parseFrame stores into mRecvCmdFrame only while
        // it is null.
        mRecvCmdFrame = null;
        mRecvTextFrame = null;

        ret = extPinPadComm(sendBuf, timeout_ms);
        if (ret == 0) {
            // A SUCCESS exchange has always set the command frame.
            if (mRecvCmdFrame.getFrameId() == CMD_FRAME && (mRecvCmdFrame.getCmd() == FRAME_DATA_ERR || mRecvCmdFrame.getCmd() == FRAME_CMD_ERR)) {
                LogUtils.debug("Recv FrameData FRAME_DATA_ERR ");
                ret = ERROR;
            }
        }
        if (mRecvTextFrame != null && mRecvTextFrame.getCmd() == FRAME_CMD_ERR) {
            LogUtils.debug("Recv FrameData FRAME_CMD_ERR ");
            ret = ERROR;
        }

        if (ret != 0) {
            LogUtils.debug("extPinPadComm ret = {}", ret);
            return ret;
        }

        if (response != null && mRecvTextFrame != null && mRecvTextFrame.getData() != null) {
            System.arraycopy(mRecvTextFrame.getData(), 0, response, 0, Math.min(mRecvTextFrame.getData().length, response.length));
        }

        return ret;
    }

    //该接口为发送帧
    public int sendFrameData(byte frameid, byte cmd, byte[] data) {
        // Only sends: closes and reopens the port, writes the frame, and succeeds only if every
        // byte was written; receiveAckFrame and receiveTextFrame then read from the port as opened
        // here.
        byte[] sendBuf;
        int ret = 0;

        mSendFrameData = new ExternalFrameData();
        mSendFrameData.setFrameId(frameid);
        mSendFrameData.setCmd(cmd);
        mSendFrameData.setData(data);
        mSendFrameData.setSoh(ExternalConstant.FRAMEID_SOH);
        mSendFrameData.setEtx(ExternalConstant.FRAMEID_ETX);
        sendBuf = formFrameData(mSendFrameData);

        if (sendBuf == null) {
            LogUtils.debug("send data null");
            return ERROR;
        }

        LogUtils.error("SEND BUF {}", ByteUtils.byteArray2HexString(sendBuf));
        mRecvCmdFrame = null;
        mRecvTextFrame = null;
        mComm.commClose();
        ret = mComm.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen {}", ret);
            return ERROR;
        }

        ret = mComm.commWrite(sendBuf, sendBuf.length);

        if (ret != sendBuf.length) {
            LogUtils.debug("commWrite {}", ret);
            return ERROR;
        }

        return SUCCESS;
    }

    //发送帧并接收应答
    public int sendFrameData(byte frameid, byte cmd, byte[] data, byte[] response
            , int timeout_ms) {
        // Same reply checks and response copy as frameData, but through the three-argument
        // extPinPadComm: the port is reopened for the exchange and closed after it, and timeout_ms
        // counts seconds, e.g. 10 waits about 10000 ms.
        byte[] sendBuf;
        int ret = 0;

        if (timeout_ms < 0) {
            LogUtils.debug("Enter sendFrameData PARAM_ERROR");
            return ERROR_PARAM;
        }

        mSendFrameData = new ExternalFrameData();
        mSendFrameData.setFrameId(frameid);
        mSendFrameData.setCmd(cmd);
        mSendFrameData.setData(data);
        mSendFrameData.setSoh(ExternalConstant.FRAMEID_SOH);
        mSendFrameData.setEtx(ExternalConstant.FRAMEID_ETX);
        sendBuf = formFrameData(mSendFrameData);
        LogUtils.error("SEND BUF {}", ByteUtils.byteArray2HexString(sendBuf));
        mRecvCmdFrame = null;
        mRecvTextFrame = null;

        ret = extPinPadComm(sendBuf, timeout_ms, false);
        if (ret == 0) {
            if (mRecvCmdFrame.getFrameId() == CMD_FRAME && (mRecvCmdFrame.getCmd() == FRAME_DATA_ERR || mRecvCmdFrame.getCmd() == FRAME_CMD_ERR)) {
                LogUtils.debug("Recv FrameData FRAME_DATA_ERR ");
                ret = ERROR;
            }
        }
        if (mRecvTextFrame != null && mRecvTextFrame.getCmd() == FRAME_CMD_ERR) {
            LogUtils.debug("Recv FrameData FRAME_CMD_ERR ");
            ret = ERROR;
        }

        if (ret != 0) {
            LogUtils.debug("extPinPadComm ret = {}", ret);
            return ret;
        }
        if (mRecvCmdFrame != null && mRecvCmdFrame.getData() != null) {
            LogUtils.debug("data:{}", ByteUtils.byteArray2HexString(mRecvCmdFrame.getData()));
        }
        if (response != null) {
            if (mRecvTextFrame != null && mRecvTextFrame.getData() != null) {
                System.arraycopy(mRecvTextFrame.getData(), 0, response, 0, Math.min(mRecvTextFrame.getData().length, response.length));
            }
        }


        return ret;
    }

    /**
     * Sends a frame built by formExtendFrameData and applies the same reply checks and response
     * copy as sendFrameData; timeout_ms comes before response in the argument list.
     */
    public int sendExtendFrameData(byte frameid, byte cmd, byte extCmd, byte[] data, int timeout_ms, byte[] response) {
        byte[] sendBuf;
        int ret = 0;

        if (timeout_ms < 0) {
            LogUtils.debug("Enter sendExtFrameData PARAM_ERROR");
            return ERROR_PARAM;
        }

        mSendFrameData = new ExternalFrameData();
        mSendFrameData.setFrameId(frameid);
        mSendFrameData.setCmd(cmd);
        mSendFrameData.setExtCmd(extCmd);
        mSendFrameData.setData(data);
        mSendFrameData.setSoh(ExternalConstant.FRAMEID_SOH);
        mSendFrameData.setEtx(ExternalConstant.FRAMEID_ETX);
        sendBuf = formExtendFrameData(mSendFrameData);

        mRecvCmdFrame = null;
        mRecvTextFrame = null;

        // This one combination of frame id, cmd and ext cmd goes through extPinPadCommForMac,
        // which holds back a first 8-byte read; every other frame uses the plain exchange, and
        // both count timeout_ms in seconds.
        if (frameid == ExternalConstant.FRAMEID_KEY_EXTTEXT && cmd == ExternalConstant.CMD_EXTEND_DD && (extCmd == ExternalConstant.CMD_EXTEND_WK_E99 || extCmd == ExternalConstant.CMD_EXTEND_WK_E919)) {
            ret = extPinPadCommForMac(sendBuf, timeout_ms, false);
        } else {
            ret = extPinPadComm(sendBuf, timeout_ms, false);
        }

        if (ret == 0) {
            if (mRecvCmdFrame.getFrameId() == CMD_FRAME && (mRecvCmdFrame.getCmd() == FRAME_DATA_ERR || mRecvCmdFrame.getCmd() == FRAME_CMD_ERR)) {
                LogUtils.debug("Recv FrameData FRAME_DATA_ERR ");
                ret = ERROR;
            }
        }
        if (mRecvTextFrame != null && mRecvTextFrame.getCmd() == FRAME_CMD_ERR) {
            LogUtils.debug("Recv FrameData FRAME_CMD_ERR ");
            ret = ERROR;
        }

        if (ret != 0) {
            LogUtils.debug("extPinPadComm ret = {}", ret);
            return ret;
        }

        if (response != null && mRecvTextFrame != null && mRecvTextFrame.getData() != null) {
            System.arraycopy(mRecvTextFrame.getData(), 0, response, 0, Math.min(mRecvTextFrame.getData().length, response.length));
        }


        return ret;
    }

    /**
     * Builds the frame and resets the reply fields on the calling thread, then returns SUCCESS at
     * once while a new thread runs the exchange in async mode, waiting for a command frame and a
     * text frame. Each path on that thread calls the listener once, with a result code and either
     * the text frame's data or null. timeOut counts seconds, and cancel() ends the wait through
     * the volatile mIsCancel.
     */
    public int sendFrameData(byte frameid, byte cmd, byte[] data, int timeOut, final OnFrameListener listener) {
        if (listener == null) {
            // -2 is the ERROR_PARAM value.
            return -2;
        }

        mSendFrameData = new ExternalFrameData();
        mSendFrameData.setFrameId(frameid);
        mSendFrameData.setCmd(cmd);
        mSendFrameData.setData(data);
        mSendFrameData.setSoh(ExternalConstant.FRAMEID_SOH);
        mSendFrameData.setEtx(ExternalConstant.FRAMEID_ETX);
        final byte[] sendBuf = formFrameData(mSendFrameData);

        mRecvCmdFrame = null;
        mRecvTextFrame = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                //启动两次接收，第一次接收指令帧，第二次接收文本帧
                int ret = extPinPadComm(sendBuf, timeOut, true);
                if (ret != 0) {
                    listener.onCommResult(ret, null);
                    return;
                }
                // Besides the two error cmds the synchronous senders check,
                // FRAME_CMD_PIN_ENCRYPT_ERR in either frame also reports ERROR.
                if (mRecvCmdFrame.getFrameId() == CMD_FRAME && (mRecvCmdFrame.getCmd() == FRAME_DATA_ERR || mRecvCmdFrame.getCmd() == FRAME_CMD_ERR || mRecvCmdFrame.getCmd() == FRAME_CMD_PIN_ENCRYPT_ERR)) {
                    LogUtils.debug("Recv FrameData FRAME_DATA_ERR ");
                    listener.onCommResult(ERROR, null);
                    return;
                }

                if (mRecvTextFrame != null) {
                    if (mRecvTextFrame.getCmd() == FRAME_CMD_ERR || mRecvTextFrame.getCmd() == FRAME_CMD_PIN_ENCRYPT_ERR) {
                        LogUtils.debug("Recv FrameData FRAME_CMD_ERR ");
                        listener.onCommResult(ERROR, null);
                        return;
                    }

                    if (mRecvTextFrame.getCmd() == FRAME_CMD_PIN_CANCEL) {    //取消输入密码
                        LogUtils.debug("Recv FrameData FRAME_CMD_PIN_CANCEL ");
                        listener.onCommResult(ERROR_CANCEL, null);
                        return;
                    }

                    if (mRecvTextFrame.getCmd() == FRAME_CMD_PIN_INPUT_OK) {    //密码输入成功
                        listener.onCommResult(SUCCESS, mRecvTextFrame.getData());
                        return;
                    }
                }

                // The call reaches here only when the text frame's cmd is none of the handled
                // ones: a SUCCESS exchange in async mode has parsed the text frame.
                listener.onCommResult(ret, mRecvTextFrame.getData());
            }
        }).start();

        return SUCCESS;
    }

    //仅接收
    public int receiveFrameData(byte[] response, int timeout_ms) {
        // Only receives: runs the two-argument extPinPadComm with nothing to send and, on success,
        // copies the first accepted frame's data into response. It returns that data's full
        // length, e.g. 5 for a frame with 5 data bytes even when response is shorter, 0 when the
        // data is null, and a negative code on failure.
        int ret = 0;

        if (timeout_ms < 0) {
            LogUtils.debug("Enter receiveFrameData PARAM_ERROR");
            return ERROR_PARAM;
        }

        mRecvCmdFrame = null;
        mRecvTextFrame = null;

        ret = extPinPadComm(null, timeout_ms);
        LogUtils.debug("extPinPadComm ret:{}", ret);
        if (ret == 0) {
            if (mRecvCmdFrame != null && mRecvCmdFrame.getFrameId() == CMD_FRAME && (mRecvCmdFrame.getCmd() == FRAME_DATA_ERR || mRecvCmdFrame.getCmd() == FRAME_CMD_ERR)) {
                LogUtils.debug("Recv FrameData FRAME_DATA_ERR ");
                ret = ERROR;
            }
        }

        if (ret != 0) {
            return ret;
        }

        if (response != null && mRecvCmdFrame != null && mRecvCmdFrame.getData() != null) {
            System.arraycopy(mRecvCmdFrame.getData(), 0, response, 0, Math.min(mRecvCmdFrame.getData().length, response.length));
        }

        return (mRecvCmdFrame != null && mRecvCmdFrame.getData() != null) ? mRecvCmdFrame.getData().length : 0;
    }
}

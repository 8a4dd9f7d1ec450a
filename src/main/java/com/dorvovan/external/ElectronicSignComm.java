/*
 * Runs one command/response exchange with a device over a CommInterface using frames built and
 * parsed by ElectronicSignFrameData. Both dealFrameData overloads open the port and write the
 * whole frame. They then poll about every 50 ms for a 4-byte header, read the rest of the frame it
 * announces, and accept it only if STX, ETX, command id and LRC all match. The blocking overload
 * returns a CommResult code and copies the payload into the caller's buffer. The other returns
 * right after the write and reports through OnFrameListener from a new thread. The volatile
 * mIsCancel flag is cleared when each exchange starts and checked on every polling pass.
 */
package com.dorvovan.external;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;

public class ElectronicSignComm {
    /**
     * volatile so a cancel() from another thread reaches the polling loop; a cancel() made before
     * an exchange starts is lost, because dealFrameData resets the flag.
     */
    private volatile boolean mIsCancel = false;
    private CommInterface mComm;

    public ElectronicSignComm(CommInterface comm) {
        mComm = comm;
    }

    /**
     * Only sets the flag; the exchange sees it at the top of its next polling pass, not during the
     * header completion or body reads.
     */
    public void cancel() {
        mIsCancel = true;
    }

    //同步操作，等待返回结果
    public int dealFrameData(byte commandId, byte[] sendData,
            byte recvCommandId, byte[] recvData, int timeout) {
        // Header: STX, length high byte, length low byte, command id. The length counts the bytes
        // after the header (payload, ETX, LRC), so a frame is 4 + length bytes.
        byte[] recvFrame = new byte[4];
        long receiveCy = System.currentTimeMillis();
        mIsCancel = false;

        // A non-zero open result is returned unchanged, not mapped to a CommResult code.
        int result = mComm.commOpen();
        if (result != 0) {
            return result;
        }

        ElectronicSignFrameData data = new ElectronicSignFrameData();
        data.setStx(ExternalConstant.FRAME_STX);
        data.setCommandId(commandId);
        data.setData(sendData);
        data.setEtx(ExternalConstant.FRAME_ETX);
        byte[] sendFrame = data.toByteArray();
        LogUtils.debug("发送：{}", ByteUtils.byteArray2HexString(sendFrame));

        // A short write is a failure; the rest is not retried.
        result = mComm.commWrite(sendFrame, sendFrame.length);
        if (result != sendFrame.length) {
            return CommResult.FAIL;
        }

        do {
            // timeout is in seconds, measured from before the port was opened; zero or negative
            // means no limit.
            if (timeout > 0) {
                if (System.currentTimeMillis() > receiveCy + timeout * 1000) {
                    return CommResult.TIMEOUT;
                }
            }
            if(mIsCancel) {
                return CommResult.CANCEL;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            result = mComm.commRead(recvFrame, recvFrame.length);    //先读头包
            // Zero bytes means nothing has arrived yet, so polling continues; -1 is a port
            // failure.
            if (result == 0) {
                continue;
            }
            if (result == -1) {
                return CommResult.FAIL;
            }
            // A header cut short is completed from the next reads.
            if (readFully(recvFrame, result, recvFrame.length - result) != recvFrame.length - result) {
                return CommResult.FAIL;
            }

            // A header not starting with STX is discarded and 4 fresh bytes are read.
            if (recvFrame[0] != ExternalConstant.FRAME_STX) {
                continue;
            }

            // Big-endian 16-bit length, masked so byte sign extension cannot leak in; range 0 to
            // 65535. Example: 0x00, 0x05 gives 5, that is 3 payload bytes plus ETX and LRC.
            int iLen = (0xFF00 & (recvFrame[1] << 8)) | (0xFF & recvFrame[2]);
            byte[] pRead2 = new byte[iLen];
            LogUtils.debug("length = {}", iLen);
            if (readFully(pRead2, 0, iLen) != iLen) {
                return CommResult.FAIL;
            }

            // Header and body are rejoined into the full frame because the parser starts at STX
            // and the LRC is its last byte.
            byte[] recvData2 = new byte[4 + iLen];
            System.arraycopy(recvFrame, 0, recvData2, 0, 4);
            System.arraycopy(pRead2, 0, recvData2, 4, iLen);
            LogUtils.debug("接收：{}", ByteUtils.byteArray2HexString(recvData2));

            ElectronicSignFrameData frameData = new ElectronicSignFrameData(recvData2);
            if (frameData.getStx() != ExternalConstant.FRAME_STX
                    || frameData.getEtx() != ExternalConstant.FRAME_ETX) {
                LogUtils.error("STX、ETX 不符合");
                LogUtils.error(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", frameData.getStx(), frameData.getEtx()));
                return CommResult.FAIL;
            }

            // getLrc recomputes the checksum from the parsed fields and is compared with the
            // received last byte; a wrong command id fails at once instead of waiting for another
            // frame.
            if (frameData.getCommandId() == recvCommandId
                    && frameData.getLrc() == recvData2[recvData2.length - 1]) {
                // The copy is cut to the shorter length: a 10-byte payload fills a 4-byte recvData
                // and the rest is dropped, while a shorter payload leaves the buffer's tail
                // untouched.
                if (recvData != null && frameData.getData() != null) {
                    if (frameData.getData().length > recvData.length) {
                        System.arraycopy(frameData.getData(), 0, recvData, 0, recvData.length);
                    } else {
                        System.arraycopy(frameData.getData(), 0, recvData, 0, frameData.getData().length);
                    }
                }
                return CommResult.SUCCESS;

            } else {
                LogUtils.error(String.format("CMD %02x, %02x", frameData.getCommandId(), recvCommandId));
                LogUtils.error(String.format("LRC %02x, %02x", frameData.getLrc(), recvData2[recvData2.length - 1]));
                return CommResult.FAIL;
            }

        } while (true);
    }

    /**
     * Reads len bytes into buffer from offset, in at most 10 reads 50 ms apart, as the reply body
     * of the asynchronous exchange is read.
     *
     * @return the bytes read, or -1 when the port fails
     */
    private int readFully(byte[] buffer, int offset, int len) {
        int readLen = 0;
        // Stops after 10 reads, so fewer than len bytes can come back; callers compare with len.
        // With len 0 nothing is read and 0 is returned, which lets a header that arrived whole
        // pass.
        for (int i = 0; i < 10 && readLen < len; i++) {
            // Each read asks only for the missing bytes, so it never writes past offset + len.
            byte[] tempBuf = new byte[len - readLen];
            int iRet = mComm.commRead(tempBuf, tempBuf.length);
            if (iRet < 0) {
                return -1;
            }
            System.arraycopy(tempBuf, 0, buffer, offset + readLen, iRet);
            readLen += iRet;
            if (readLen < len) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return readLen;
    }

    //异步操作，结果通过回调返回
    public int dealFrameData(byte commandId, byte[] sendData,
            byte recvCommandId, OnFrameListener listener, int timeout) {
        final long timeId = System.currentTimeMillis();
        mIsCancel = false;

        int result = mComm.commOpen();
        if (result != 0) {
            return result;
        }

        ElectronicSignFrameData data = new ElectronicSignFrameData();
        data.setStx(ExternalConstant.FRAME_STX);
        data.setCommandId(commandId);
        data.setData(sendData);
        data.setEtx(ExternalConstant.FRAME_ETX);
        byte[] sendFrame = data.toByteArray();
        LogUtils.debug("发送：{}", ByteUtils.byteArray2HexString(sendFrame));

        result = mComm.commWrite(sendFrame, sendFrame.length);
        if (result != sendFrame.length) {
            return CommResult.FAIL;
        }

        // Every return from run() is preceded by exactly one listener call, made on this thread
        // and not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] recvFrame = new byte[4];
                do {
                    if (timeout > 0) {
                        if (System.currentTimeMillis() > timeId + timeout * 1000) {
                            listener.onCommResult(CommResult.TIMEOUT, null);
                            return;
                        }
                    }
                    if(mIsCancel) {
                        listener.onCommResult(CommResult.CANCEL, null);
                        return;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    int result = mComm.commRead(recvFrame, recvFrame.length);    //先读头包
                    if (result == 0) {
                        continue;
                    }
                    if (result == -1) {
                        listener.onCommResult(result, null);
                        return;
                    }
                    if (readFully(recvFrame, result, recvFrame.length - result) != recvFrame.length - result) {
                        listener.onCommResult(CommResult.FAIL, null);
                        return;
                    }

                    if (recvFrame[0] != ExternalConstant.FRAME_STX) {
                        continue;
                    }

                    int iLen = (0xFF00 & (recvFrame[1] << 8)) | (0xFF & recvFrame[2]);
                    LogUtils.error(String.format("len = 0x%02x%02x", recvFrame[1], recvFrame[2]));
                    byte[] pRead2 = new byte[iLen];
                    LogUtils.debug("length = {}", iLen);
                    // The body is read in chunks of at most 512 bytes over at most 10 reads, so a
                    // body over 5120 bytes ends in FAIL. A negative count or one above the request
                    // stops the reads early.
                    int len = 512;//每次读取512个字节
                    int allReadLen = 0;
                    for (int i = 0; i < 10; i++) {
                        byte[] tempBuf = new byte[len];
                        int readLen = Math.min(len, iLen - allReadLen);
                        int iRet = mComm.commRead(tempBuf, readLen);
                        if (iRet < 0 || iRet > readLen) {
                            break;
                        }
                        System.arraycopy(tempBuf, 0, pRead2, allReadLen, iRet);
                        allReadLen += iRet;
                        if (allReadLen == iLen) {
                            break;//已经读完,跳出循环
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.debug("receive {}", allReadLen);

                    // Any shortfall, e.g. 300 of 400 bytes, is reported as FAIL.
                    if (allReadLen != iLen) {
                        listener.onCommResult(CommResult.FAIL, null);
                        return;
                    }

                    byte[] recvData = new byte[4 + iLen];
                    System.arraycopy(recvFrame, 0, recvData, 0, 4);
                    System.arraycopy(pRead2, 0, recvData, 4, iLen);
                    LogUtils.debug("接收：{}", ByteUtils.byteArray2HexString(recvData));

                    ElectronicSignFrameData frameData = new ElectronicSignFrameData(recvData);
                    if (frameData.getStx() != ExternalConstant.FRAME_STX
                            || frameData.getEtx() != ExternalConstant.FRAME_ETX) {
                        LogUtils.error("STX、ETX 不符合");
                        LogUtils.error(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", frameData.getStx(), frameData.getEtx()));
                        listener.onCommResult(CommResult.FAIL, null);
                        return;
                    }

                    if (frameData.getCommandId() == recvCommandId
                            && frameData.getLrc() == recvData[recvData.length - 1]) {
                        listener.onCommResult(CommResult.SUCCESS, frameData.getData());
                        return;

                    } else {
                        LogUtils.error(String.format("CMD %02x, %02x", frameData.getCommandId(), recvCommandId));
                        // A reply carrying FRAME_ERR_SIGN_REQ in place of the expected command is
                        // reported as CANCEL, not FAIL.
                        if (frameData.getCommandId() ==  ExternalConstant.FRAME_ERR_SIGN_REQ) {
                            listener.onCommResult(CommResult.CANCEL, null);
                            return;
                        }
                        LogUtils.error(String.format("LRC %02x, %02x", frameData.getLrc(), recvData[recvData.length - 1]));
                    }
                    listener.onCommResult(CommResult.FAIL, null);
                    return;
                } while (true);
            }
        }
        ).start();
        // SUCCESS here only means the frame was written; the exchange's outcome arrives later
        // through the listener.
        return CommResult.SUCCESS;
    }
}

/*
 * Decodes each delivered frame with ZeroOneProtocol and passes the parse result straight to the
 * subclass's notifyMessage. Requests go out on the same port, as raw bytes or as a frame formed by
 * the protocol.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.protocol.FrameData;
import com.dorvovan.external.protocol.ZeroOneProtocol;

public abstract class ZeroOneObserver implements Observer {
    private CommInterface comm;

    protected ZeroOneObserver(CommInterface comm) {
        this.comm = comm;
    }

    @Override
    public void notify(byte[] data) {
        ZeroOneProtocol protocol = new ZeroOneProtocol();
        FrameData frameData = protocol.parse(data);

        notifyMessage(frameData);
    }

    /**
     * Bytes are written unchanged; the result is whatever commWrite reports.
     */
    public int sendData(byte[] request) {
        LogUtils.debug("Send data = {}", ByteUtils.byteArray2HexString(request));
        return comm.commWrite(request, request.length);
    }

    public int sendData(FrameData reqData) {
        ZeroOneProtocol protocol = new ZeroOneProtocol();
        if (reqData == null)
            return -2;

        // Payloads above 0xffff (65535) bytes are refused with the same -2 as a null request.
        if (reqData.data != null && reqData.data.length > 0xffff) {
            LogUtils.debug("Send data too long = {}", reqData.data.length);
            return -2;
        }

        byte[] request = protocol.form(reqData);
        LogUtils.debug("Send data = {}", ByteUtils.byteArray2HexString(request));
        return comm.commWrite(request, request.length);
    }

    abstract public void notifyMessage(FrameData frameData);
}

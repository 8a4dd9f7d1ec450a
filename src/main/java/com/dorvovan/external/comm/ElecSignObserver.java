/*
 * Decodes each delivered frame with ElecSignProtocol and passes it to the subclass's notifyMessage
 * only when parsing yields a frame. Requests go out on the same port, either as raw bytes or as a
 * frame formed by the protocol.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.protocol.ElecSignFrameData;
import com.dorvovan.external.protocol.ElecSignProtocol;

public abstract class ElecSignObserver implements Observer {
    private CommInterface comm;

    protected ElecSignObserver(CommInterface comm) {
        this.comm = comm;
    }

    @Override
    public void notify(byte[] data) {
        ElecSignProtocol protocol = new ElecSignProtocol();
        ElecSignFrameData frameData = protocol.parse(data);
        if (frameData == null)
            return;

        notifyMessage(frameData);
    }

    /**
     * Bytes are written unchanged; the result is whatever commWrite reports.
     */
    public int sendData(byte[] request) {
        LogUtils.debug("Send data = {}", ByteUtils.byteArray2HexString(request));
        return comm.commWrite(request, request.length);
    }

    public int sendData(ElecSignFrameData reqData) {
        ElecSignProtocol protocol = new ElecSignProtocol();
        // -2 marks a null request and nothing is written.
        if (reqData == null)
            return -2;

        byte[] request = protocol.form(reqData);
        LogUtils.debug("Send data = {}", ByteUtils.byteArray2HexString(request));
        return comm.commWrite(request, request.length);
    }

    public abstract void notifyMessage(ElecSignFrameData frameData);
}

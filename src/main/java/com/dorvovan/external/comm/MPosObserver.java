/*
 * Matches incoming frames against the last request sent and passes matching ones to the subclass's
 * notifyMessage. A reply must carry the request's order number. Ack frames need nothing more;
 * other frames must also repeat the request's command class and command. Mode-0 frames are
 * acknowledged on the port before the subclass sees them.
 */
package com.dorvovan.external.comm;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.protocol.MPosFrameData;
import com.dorvovan.external.protocol.MPosProtocol;

public abstract class MPosObserver implements Observer {
    private CommInterface comm;

    /**
     * Last request given to sendData. Until one is sent, notify drops every frame.
     */
    private MPosFrameData mSendFrame;

    protected MPosObserver(CommInterface comm) {
        this.comm = comm;
    }

    @Override
    public void notify(byte[] data) {
        MPosProtocol protocol = new MPosProtocol();
        MPosFrameData frameData = protocol.parse(data);

        if (frameData == null)
            return;
        if (mSendFrame == null)
            return;

        // A reply with another order number belongs to another exchange and is dropped.
        if (mSendFrame.orderNo != frameData.orderNo) {
            LogUtils.error(String.format("会话序列号 send %02X ; receive: %02X", mSendFrame.orderNo, frameData.orderNo));
            return;
        }

        // An ack (packageMode 1) needs only the order number to match; its command is not
        // compared.
        if (frameData.packageMode == 1) {
            LogUtils.debug("received ack = {}", new String(new byte[]{frameData.cmdClass, frameData.cmd}));
            notifyMessage(frameData);
            return;
        }

        if (!(mSendFrame.cmdClass == frameData.cmdClass
                && mSendFrame.cmd == frameData.cmd)) {
            LogUtils.debug(String.format("cmd 不相同 send: %02X%02X ; receive: %02X%02X", mSendFrame.cmdClass, mSendFrame.cmd, frameData.cmdClass, frameData.cmd));
            return;
        }

        // Mode 0 gets an ack echoing its order number first. Other modes are passed on without
        // one.
        if (frameData.packageMode == 0) {
            //回复ack
            sendData(formAck(frameData));
            LogUtils.debug("send ack");
        }

        notifyMessage(frameData);
    }

    private int sendData(byte[] request) {
        LogUtils.debug("Send data = {}", ByteUtils.byteArray2HexString(request));
        return comm.commWrite(request, request.length);
    }

    public int sendData(MPosFrameData reqData) {
        // Stored before the null check, so a null request also makes notify drop every reply until
        // the next send.
        this.mSendFrame = reqData;
        MPosProtocol protocol = new MPosProtocol();
        if (reqData == null)
            return -2;

        byte[] request = protocol.form(reqData);
        LogUtils.error(String.format("send 会话序列号 = %02X", mSendFrame.orderNo));
        LogUtils.debug("Send data = {}", ByteUtils.byteArray2HexString(request));
        return comm.commWrite(request, request.length);
    }

    /**
     * Builds an ack with packageMode 1, command class and command 0x30, and the order number of
     * the acknowledged frame.
     */
    private byte[] formAck(MPosFrameData reqData) {
        MPosProtocol protocol = new MPosProtocol();
        MPosFrameData ackData = new MPosFrameData();
        ackData.packageMode = 1;
        ackData.cmdClass = 0x30;
        ackData.cmd = 0x30;
        ackData.orderNo = reqData.orderNo;

        return protocol.form(ackData);
    }

    public abstract void notifyMessage(MPosFrameData frameData);
}

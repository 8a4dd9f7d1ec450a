package cz.zendefen.simplenetworking;

import java.net.InetAddress;

/**
 * Interface for UDP communication events.
 */
public interface UdpListener {

    /**
     * Called on communication error.
     *
     * @param errorCode Error code.
     * @param errorMessage Error message.
     */
    void onError(int errorCode, String errorMessage);

    /**
     * Called when UDP receiver stopped.
     *
     * @param localPort Local port.
     */
    void onFinished(int localPort);

    /**
     * Called when UDP packet received.
     *
     * @param address Address.
     * @param data Packet data.
     */
    void onPacket(InetAddress address, String data);
}

package cz.zendefen.simplenetworking;

import java.net.InetAddress;

/**
 * Interface for TCP server communication events.
 */
public interface TcpServerListener {

    /**
     * Called on communication error.
     *
     * @param errorCode Error code.
     * @param socketAddress Socket address.
     * @param errorMessage Error message.
     */
    void onError(int errorCode, InetAddress socketAddress,
                 String errorMessage);

    /**
     * Called when communication finished.
     *
     * @param localPort Local port.
     */
    void onFinished(int localPort);

    /**
     * Called when a client connected.
     *
     * @param socketAddress Client socket address.
     */
    void onClient(InetAddress socketAddress);

    /**
     * Called when data received.
     *
     * @param socketAddress Socket address.
     * @param data Data.
     */
    void onData(InetAddress socketAddress, byte[] data);
}

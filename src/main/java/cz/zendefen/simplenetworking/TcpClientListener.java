package cz.zendefen.simplenetworking;

/**
 * Interface for TCP client communication events.
 */
public interface TcpClientListener {

    /**
     * Called on communication error.
     *
     * @param errorCode Error code.
     * @param errorMessage Error message.
     */
    void onError(int errorCode, String errorMessage);

    /**
     * Called when communication finished.
     *
     * @param localPort Local port.
     */
    void onFinished(int localPort);

    /**
     * Called when data received.
     *
     * @param data Data.
     */
    void onData(byte[] data);

    /**
     * Called when connected to server.
     */
    void onConnected();
}

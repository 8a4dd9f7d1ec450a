/*
 * Callbacks for connect, incoming bytes, and errors and completions identified by id.
 */
package hk.jalvoria;

public interface TcpClientListener {
    void onConnected();

    void onData(byte[] bytes);

    void onError(int id, String msg);

    void onFinished(int id);
}

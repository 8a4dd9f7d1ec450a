package hk.jalvoria

import java.nio.channels.AsynchronousSocketChannel

/**
 * What a SocketScanner finds: each open port (the connected channel now belongs to the listener)
 * and the end of each sweep.
 */
interface SocketScannerListener {
    /**
     * The listener must close socket itself once it has it.
     */
    fun onConnection(socket: AsynchronousSocketChannel, ip: String, port: Int)

    fun onEnd()
}

/*
 * Repeatedly sweeps the private IPv4 subnets of the local interfaces, trying a TCP connect to one
 * port on each host and handing each accepted channel to the listener. scan() starts a loop on the
 * IO dispatcher. Each pass sweeps every matching subnet with concurrency workers sharing one
 * address iterator, calls onEnd, then waits out the rest of interval. The scanning flag is shared
 * by the loop, the connect callbacks and stop(). The top-level helpers convert dotted IPv4 strings
 * to and from packed UInt values for the mask arithmetic.
 */
package hk.jalvoria

import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.nio.channels.AsynchronousSocketChannel
import java.nio.channels.CompletionHandler
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SocketScanner {
    var listener: SocketScannerListener? = null
    var port: Int = 0

    private  var scanning = false
    private var scanJob: Job? = null
    /**
     * Synchronized because worker coroutines on IO threads read it while callers may add to it or
     * clear it.
     */
    private val ignoreAddresses: MutableSet<String> =  Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Addresses being probed right now, shared by all workers across all interfaces.
     */
    private val scanningAddresses: MutableSet<String> =  Collections.synchronizedSet(mutableSetOf<String>())
    var concurrency: Int = 256
    var interval: Double = 15.0 // 间隔时间，单位：秒

    /**
     * Entries failing isValidIPv4 are dropped without notice.
     */
    fun addIgnoreAddresses(addresses: List<String>) {
        addresses.forEach {
            if (isValidIPv4(it)) {
                ignoreAddresses.add(it)
            }
        }
    }

    fun clearIgnoreAddresses() {
        ignoreAddresses.clear()
    }

    private val lock = Any()

    fun scan() {
        if (scanning) return
        scanning = true
        // port is read once here, so changing it later only affects a scan started after stop().
        scanJob = CoroutineScope(Dispatchers.IO).launch {
            scanAsync(port)
        }
    }

    private suspend fun scanAsync(port: Int)
    {
        while (scanning) {
            val startTime = System.currentTimeMillis()
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (ni in interfaces) {
                if (!scanning) break
                for (ia in ni.interfaceAddresses) {
                    val ip = ia.address?.toString()?.substring(1) ?: continue
                    if (ip.startsWith("192.168.") || ip.startsWith("172.16.")) {
                        // Example: prefix 24 shifts all ones left by 8, giving 0xFFFFFF00, which
                        // is 255.255.255.0.
                        val mask = 0u-1u shl (32 - ia.networkPrefixLength)
                        scanInterfaceAsync(ip, numToIPv4(mask), port)
                    }
                }

            }
            listener?.onEnd()
            // Remaining wait in seconds. With interval 15 and a 4.2 s pass the loop sleeps 10.8 s.
            // A pass longer than interval starts the next one at once.
            val interval = this@SocketScanner.interval - (System.currentTimeMillis() - startTime)/1000.0
            if (interval > 0)
                delay((interval * 1000).toLong())
        }
    }

    private suspend fun scanInterfaceAsync(address: String, mask: String, port: Int)
    {
        val networkAddress = ipv4ToNum(address).and(ipv4ToNum(mask))
        val broadcastAddress = networkAddress.or(ipv4ToNum(mask).inv())
        // Network and broadcast addresses are skipped
        val iterator = IpIterator((networkAddress + 1u), (broadcastAddress - 1u))
        // coroutineScope returns only after every worker finishes, so interfaces are swept one
        // after another.
        coroutineScope {
            (1..concurrency).map {
                async {
                    while (true)
                    {
                        val ip = iterator.next() ?: break
                        // The add is the check, so only one worker probes an address at a time;
                        // the set filters duplicates across overlapping interfaces. An ignored
                        // address is not added, so it is probed again once no longer ignored.
                        val scanned = ignoreAddresses.contains(ip) || !scanningAddresses.add(ip)
                        if (scanned)  {
                            continue
                        }
                        scanAddressAsync(ip, port)
                        scanningAddresses.remove(ip)
                    }
                }
            }.awaitAll()
        }
    }

    private suspend fun scanAddressAsync(ip: String, port: Int) {
        val channel = AsynchronousSocketChannel.open()
        // Suspends until the connect completes or fails, and each branch resumes exactly once.
        suspendCoroutine<Void?> { continuation ->
            channel.connect(InetSocketAddress(ip, port), null, object : CompletionHandler<Void, Void> {
                override fun completed(result: Void?, attachment: Void?) {
                    if (!scanning || listener == null) {
                        channel.close()
                    }
                    else {
                        // The channel is not closed here; the listener receives it still open.
                        listener?.onConnection(channel, ip, port)
                    }
                    continuation.resume(null)
                }
                override fun failed(exc: Throwable, attachment: Void?) {
                    channel.close()
                    continuation.resume(null)
                }
            })
        }
    }

    fun stop() {
        scanning = false
        // A sweep waiting out its interval ends now, so a later scan() runs alone.
        scanJob?.cancel()
    }
}

fun isValidIPv4(ip: String): Boolean {
    val parts = ip.split(".")
    if (parts.size != 4) return false

    for (part in parts) {
        val num = part.toIntOrNull()
        if (num == null || num < 0 || num > 255) return false
    }

    return true
}

fun ipv4ToNum(ip: String): UInt {
    val ipParts = ip.split(".")
    return (ipParts[0].toUInt() shl 24) or
           (ipParts[1].toUInt() shl 16) or
           (ipParts[2].toUInt() shl 8) or
           ipParts[3].toUInt()
}

/**
 * Inverse of ipv4ToNum, taking each octet from the high byte down.
 */
fun numToIPv4(num: UInt): String {
    return "${(num shr 24) and 0xFFu}.${(num shr 16) and 0xFFu}.${(num shr 8) and 0xFFu}.${num and 0xFFu}"
}

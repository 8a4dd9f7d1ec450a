package hk.jalvoria

/**
 * Hands out the IPv4 addresses from start to end (both included) one at a time, to any number of
 * threads; null once all are given.
 */
class IpIterator(start: UInt, private val end: UInt) {
    private var current = start.toLong()

    @Synchronized
    fun next(): String? {
        if (current > end.toLong()) {
            return null
        }
        return numToIPv4((current++).toUInt())
    }
}

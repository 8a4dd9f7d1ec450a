// Stand-in for a Star printer and its connection (a device, not on this machine): it opens while
// it is online and keeps the raw data printed to it; isOnline = false takes it off the network.
package com.starmicronics.stario10

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class StarPrinter(val interfaceType: InterfaceType, val identifier: String) {
    @Volatile
    var isOnline: Boolean = true

    private var opened = false
    private val printed = mutableListOf<Byte>()

    fun openAsync(): Deferred<Unit> = complete {
        check(isOnline) { "Printer $identifier is offline." }
        opened = true
    }

    fun printRawDataAsync(data: List<Byte>): Deferred<Unit> = complete {
        check(opened) { "Printer $identifier is not open." }
        check(isOnline) { "Printer $identifier is offline." }
        synchronized(printed) { printed.addAll(data) }
    }

    /** Everything printed so far. */
    fun printedData(): List<Byte> = synchronized(printed) { printed.toList() }

    /**
     * Runs the action before returning a completed Deferred; StarIO10 does the work
     * asynchronously.
     */
    private fun complete(action: () -> Unit): Deferred<Unit> {
        val result = CompletableDeferred<Unit>()
        try {
            action()
            result.complete(Unit)
        } catch (e: Exception) {
            result.completeExceptionally(e)
        }
        return result
    }
}

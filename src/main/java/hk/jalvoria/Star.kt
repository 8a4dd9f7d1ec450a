/*
 * Wraps a Star printer's open and raw-print calls so callers get each result through a
 * StarPromiseDelegate instead of suspending. Each public call launches its own coroutine on the IO
 * dispatcher and returns at once. The matching private suspend function then awaits the SDK task
 * and calls resolve or reject on the delegate. Creating a discovery manager is passed straight to
 * the SDK factory.
 */
package hk.jalvoria

import android.content.Context
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarDeviceDiscoveryManagerFactory
import com.starmicronics.stario10.StarPrinter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Star {
    fun createDiscovery(interfaceTypes: List<InterfaceType>, context: Context): StarDeviceDiscoveryManager {
        return StarDeviceDiscoveryManagerFactory.create(interfaceTypes, context)
    }

    fun open(printer: StarPrinter, openDelegate: StarPromiseDelegate) {
        // A new scope is made for each call and no handle is kept, so the delegate is the caller's
        // only way to learn the outcome.
        CoroutineScope(Dispatchers.IO).launch {
            openAsync(printer, openDelegate)
        }
    }

    private suspend fun openAsync(printer: StarPrinter, openDelegate: StarPromiseDelegate) {
        try {
            printer.openAsync().await()
            openDelegate.resolve()
        } catch (e: Exception) {
            // An exception with a null message still rejects, with a fixed fallback text.
            openDelegate.reject(e.message ?: "Unknown error")
        }
    }

    fun print(printer: StarPrinter, data: ByteArray, printDelegate: StarPromiseDelegate) {
        CoroutineScope(Dispatchers.IO).launch {
            printAsync(printer, data, printDelegate)
        }
    }

    private suspend fun printAsync(printer: StarPrinter, data: ByteArray, printDelegate: StarPromiseDelegate) {
        try {
            // The byte array is handed to the SDK as a List view of the same bytes.
            printer.printRawDataAsync(data.asList()).await()
            printDelegate.resolve()
        } catch (e: Exception) {
            printDelegate.reject(e.message ?: "Unknown error")
        }
    }

}

// Stand-in for the Star printer discovery (a device search, not on this machine): it keeps the
// interfaces it is to search.
package com.starmicronics.stario10

import android.content.Context

class StarDeviceDiscoveryManager internal constructor(val interfaceTypes: List<InterfaceType>, val context: Context)

object StarDeviceDiscoveryManagerFactory {
    fun create(interfaceTypes: List<InterfaceType>, context: Context): StarDeviceDiscoveryManager =
        StarDeviceDiscoveryManager(interfaceTypes, context)
}

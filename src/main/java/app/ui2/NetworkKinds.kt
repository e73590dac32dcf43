/*
 * Tells which kind of network a set of NetworkCapabilities describes. NetworkKindMonitor and
 * NetworkStateCallback call it on the default network's capabilities. It was R8-merged into
 * UiUtils; it is moved here unchanged, as the top-level function its callers import.
 */
package app.ui2

import app.cache3.NetworkEndpoint

    fun getNetworkType(capabilities: android.net.NetworkCapabilities): NetworkEndpoint {
        return when {
            // Transports are checked in the order Ethernet, Wi-Fi, cellular, so a network
            // reporting several transports gets the first match; anything else is Other.
            capabilities.hasTransport(3) -> NetworkEndpoint.Ethernet
            capabilities.hasTransport(1) -> NetworkEndpoint.WiFi
            capabilities.hasTransport(0) -> NetworkEndpoint.Cellular
            else -> NetworkEndpoint.Other
        }
    }

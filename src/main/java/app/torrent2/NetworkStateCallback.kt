/*
 * Feeds system default-network callbacks into a NetworkKindMonitor and keeps two views in step.
 * One is the default route, changed for the network it already tracks. The other is the published
 * network state with its endpoint and blocked flag.
 */
package app.torrent2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.cache3.NetworkEndpoint
import app.ui2.getNetworkType

internal class NetworkStateCallback(private val monitor: NetworkKindMonitor) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // Where blocked status is reported, blocked stays unknown (null) until
        // onBlockedStatusChanged arrives. Older versions never report it, so false is assumed.
        monitor.updateDefaultNetwork(
            PhoneDownloadRoute(network = network, blocked = if (monitor.supportsBlockedStatus) null else false)
        )
    }

    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
        val currentNetwork = monitor.defaultNetwork.value
        if (currentNetwork.network == network) {
            monitor.updateDefaultNetwork(currentNetwork.copy(blocked = blocked))
        }
        monitor.overrideKind.value?.takeIf { it.network == network }?.let {
            monitor.publishNetworkState(NetworkState(network, it.endpoint, blocked))
        }
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        val currentNetwork = monitor.defaultNetwork.value
        if (currentNetwork.network == network) {
            // Kind is null without internet capability or when the network is neither VPN,
            // cellular nor Wi-Fi. A VPN transport wins over the underlying one, and cellular or
            // Wi-Fi count only when the network is marked NOT_VPN.
            val kind = if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkType.Vpn
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) -> when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.Cellular
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.Wifi
                        else -> null
                    }
                    else -> null
                }
            } else {
                null
            }
            monitor.updateDefaultNetwork(currentNetwork.copy(kind = kind))
        }
        val override = monitor.overrideKind.value
        // Published on every capability change, keeping the blocked flag only when the previous
        // state was for this same network.
        monitor.publishNetworkState(
            NetworkState(
                network,
                getNetworkType(capabilities),
                override?.takeIf { it.network == network }?.blocked ?: false
            )
        )
    }

    override fun onLost(network: Network) {
        if (monitor.defaultNetwork.value.network == network) {
            // Losing the tracked network resets the route to its defaults; the published state
            // falls back to no endpoint.
            monitor.updateDefaultNetwork(PhoneDownloadRoute())
        }
        if (monitor.overrideKind.value?.network == network) {
            monitor.publishNetworkState(NetworkState(null, NetworkEndpoint.None, false))
        }
    }
}

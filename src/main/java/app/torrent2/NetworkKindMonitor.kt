/*
 * Tracks the default network in two state flows: a route description with a revision counter, and
 * the last reported network state. Both are fed by a NetworkStateCallback registered at
 * construction. If registration fails, a warning is logged and currentKind() keeps answering by
 * querying the system.
 */
package app.torrent2

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import app.cache3.NetworkEndpoint
import app.ui2.getNetworkType
import kotlinx.coroutines.flow.MutableStateFlow
import nb.LogLevel
import org.tordelor.common.platform.Platform

// Null [overrideKind] means no callback has reported yet; [currentKind] then asks the system directly so
// callers get an answer.
class NetworkKindMonitor(context: Context) {
    /**
     * Null when the service is unavailable; currentKind() then falls back to None unless a state
     * was published.
     */
    private val connectivityManager: ConnectivityManager? =
        context.getSystemService(ConnectivityManager::class.java)
    /**
     * Blocked status is tracked on Android 10 (Q) and later.
     */
    val supportsBlockedStatus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val overrideKind = MutableStateFlow<NetworkState?>(null)
    val defaultNetwork = MutableStateFlow(PhoneDownloadRoute())

    init {
        connectivityManager?.runCatching {
            registerDefaultNetworkCallback(NetworkStateCallback(this@NetworkKindMonitor))
        }?.onFailure { e ->
            Platform.current().log(LogLevel.Warn, LOG_TAG, KIND_NO_SUBSCRIPTION, e)
        }
    }

    fun updateDefaultNetwork(newValue: PhoneDownloadRoute) {
        val current = defaultNetwork.value
        // Compares while ignoring the revision, so identical updates leave the flow untouched.
        // Each real change increments the revision, for example from 3 to 4.
        if (newValue.copy(revision = current.revision) == current) return
        defaultNetwork.value = newValue.copy(revision = current.revision + 1)
    }

    fun publishNetworkState(newNetwork: NetworkState) {
        val newEndpoint = newNetwork.endpoint
        // A blocked network counts as None, so the log line also fires when blocking starts or
        // ends on the same endpoint.
        val oldKind = overrideKind.value?.let { c -> if (c.blocked) NetworkEndpoint.None else c.endpoint }
        overrideKind.value = newNetwork
        val newKind = if (newNetwork.blocked) NetworkEndpoint.None else newEndpoint
        if (oldKind != newKind) {
            val blockedSuffix = if (newNetwork.blocked) " (blocked)" else ""
            Platform.current().log(LogLevel.Info, LOG_TAG, "Network kind: $oldKind -> $newKind$blockedSuffix", null)
        }
    }

    fun currentKind(): NetworkEndpoint {
        // A blocked network reports None whatever its endpoint.
        overrideKind.value?.let { return if (it.blocked) NetworkEndpoint.None else it.endpoint }
        val manager = connectivityManager ?: return NetworkEndpoint.None
        return manager.activeNetwork
            ?.let(manager::getNetworkCapabilities)
            ?.let(::getNetworkType)
            ?: NetworkEndpoint.None
    }

    private companion object {
        const val KIND_NO_SUBSCRIPTION = "Network kind: no subscription, asking the system on every call"
        const val LOG_TAG = "NetworkKind"
    }
}

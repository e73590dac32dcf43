/*
 * Tracks live preload sessions by key, the allowance-driven data sources reading from them, and
 * the single current buffer allowance. release unhooks one session. It drops its map entries and
 * wakes and closes its clients. If the current allowance had been handed over to that session, it
 * clears the handover under the allowance's monitor, then runs the callback and completes the
 * allowance. stopReasons lets reportStop log each reason only once.
 */
package app.preload

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import app.preload.ClientMediaSource
import org.tordelor.torrent.libtorrent.ReceiverInvoker2

class PreloadRegistry(
    val primary: ClientMediaSource,
    val secondary: ClientMediaSource,
    val ioScope: ha.i_2,
    val mainScope: ha.i_2,
) {
    val sessionsByKey = ConcurrentHashMap<r4.s_2, PreloadSource>()
    val clients = ConcurrentHashMap.newKeySet<AllowanceDataSource>()
    val threadState = ThreadLocal<Any>()
    val stopReasons = ConcurrentHashMap.newKeySet<String>()
    @Volatile var currentPreload: PreloadBufferAllowance? = null

    fun release(preload: PreloadSource) {
        sessionsByKey.entries.removeIf { it.value === preload }
        clients.filter { it.preload === preload }.forEach {
            it.wake()
            it.close()
        }
        // The volatile field is read once, so the whole release works on one allowance even if
        // another thread swaps it.
        val currentPreload = this.currentPreload ?: return;
        val releaseCallback: ReceiverInvoker2?
        synchronized(currentPreload) {
            val handoverAllowance = currentPreload.handoverAllowance
            // Another session holds the handover, so that allowance is left alone.
            if (handoverAllowance !== preload) return
            currentPreload.handoverAllowance = null
            releaseCallback = currentPreload.releaseCallback
        }
        // The callback is captured inside the lock but invoked after leaving it, so callback code
        // never runs while the allowance's monitor is held.
        releaseCallback?.invoke()
        if (currentPreload.completion.T(Unit)) {
            Log.i("PreloadBufferAllowance", "Preload buffer allowance released")
        }
    }

    // Exact key first, then a key for the same window and ad position, then any session.
    fun findClient(id: r4.s_2): PreloadSource? {
        sessionsByKey[id]?.let { return it }
        val firstOrNull: Map.Entry<r4.s_2, PreloadSource?>? = sessionsByKey.entries
            .filter { (key) -> (key.d == id.d) && (key.b == id.b) && (key.c == id.c) }
            .firstOrNull()
        // Returns null only when the map is empty.
        return firstOrNull?.value ?: sessionsByKey.values.firstOrNull()
    }

    fun reportStop(bytes: Long, ceiling: Long?, reason: String) {
        // add returns false for a reason already seen, so repeated stops with the same reason stay
        // silent.
        if (stopReasons.add(reason)) {
            Log.i("PreloadBufferCeiling",
                "Preload loading stopped: reason=$reason bytes=$bytes ceiling=$ceiling")
        }
    }
}

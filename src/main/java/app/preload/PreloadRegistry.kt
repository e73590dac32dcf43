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
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import app.cache3.QueueSizes
import app.torrent2.StorageHandle
import kotlin.reflect.KProperty0

/**
 * primary makes a player's buffer quota client from a quota source (the room it may grow by),
 * secondary is told the queue sizes of a track selection, ioScope and mainScope read the memory
 * playback budget and the player buffer ceiling (SessionPlayerFactory binds the session's).
 */
class PreloadRegistry(
    val primary: (() -> Long) -> StorageHandle?,
    val secondary: (QueueSizes) -> Unit,
    val ioScope: KProperty0<Long?>,
    val mainScope: KProperty0<Long?>,
) {
    val sessionsByKey = ConcurrentHashMap<MediaPeriodId, PreloadSource>()
    val clients = ConcurrentHashMap.newKeySet<AllowanceDataSource>()
    val threadState = ThreadLocal<Any>()
    val stopReasons = ConcurrentHashMap.newKeySet<String>()
    @Volatile var currentPreload: PreloadBufferAllowance? = null

    fun release(preload: PreloadSource) {
        sessionsByKey.entries.removeIf { it.value === preload }
        clients.filter { it.allowance === preload }.forEach {
            it.resume()
            it.close()
        }
        // The volatile field is read once, so the whole release works on one allowance even if
        // another thread swaps it.
        val currentPreload = this.currentPreload ?: return;
        val releaseCallback: (() -> Unit)?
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
        if (currentPreload.completion.complete(Unit)) {
            Log.i("PreloadBufferAllowance", "Preload buffer allowance released")
        }
    }

    // Exact key first, then a key for the same window and ad position, then any session.
    fun findClient(id: MediaPeriodId): PreloadSource? {
        sessionsByKey[id]?.let { return it }
        val firstOrNull: Map.Entry<MediaPeriodId, PreloadSource?>? = sessionsByKey.entries
            .filter { (key) -> (key.windowSequenceNumber == id.windowSequenceNumber) && (key.adGroupIndex == id.adGroupIndex) && (key.adIndexInAdGroup == id.adIndexInAdGroup) }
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

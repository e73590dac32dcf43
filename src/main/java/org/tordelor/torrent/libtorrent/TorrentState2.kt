/*
 * Holds mutable per-torrent bookkeeping next to a fixed placement, cache key and info hash,
 * including deferreds that other code awaits.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.TorrentCacheKey
import app.torrent.identity.TorrentIdentity
import kotlinx.coroutines.CompletableDeferred
import org.tordelor.torrent.libtorrent.NativeHandle
import app.storage2.TorrentPlacement
import org.libtorrent4j.TorrentHandle

internal class TorrentState2(var identity: TorrentIdentity,
        val store: TorrentPlacement,
        val clock: TorrentCacheKey, val infoHash: String,
        var peerState: SessionContext,
        val events: Placement?) {
    var pendingStop: PieceSelection? = null

    var startSignal: CompletableDeferred<Unit>? = null

    var paused = false

    var finder: NativeHandle? = null

    var complete = false

    /**
     * readySignal is replaceable, unlike errorSignal.
     */
    var readySignal = CompletableDeferred<Unit>()

    var retries: Int = 0

    /** Set while a handle factory runs in TicketCache.getOrCompute; null otherwise. */
    var stopSignal: CompletableDeferred<Unit>? = null

    /**
     * Volatile, so a write becomes visible to readers on other threads without locking.
     */
    @Volatile
    var closing = false

    /**
     * Keeps insertion order and drops duplicate listeners.
     */
    val listeners = LinkedHashSet<ManagerRegistration>()

    var wantedHealth: TorrentHandle? = null

    /**
     * A val, so once completed it stays completed for this state's lifetime.
     */
    val errorSignal = CompletableDeferred<Unit>()
}

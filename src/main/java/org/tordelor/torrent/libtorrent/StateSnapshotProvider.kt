/*
 * Supplies one of four session snapshots, picked by kind: a lookup for two fixed cache keys, the
 * cached clock's current value, one view per handle, or whether the session is still open.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.SessionView
import keys.cacheKey

class StateSnapshotProvider(
    private val cache: TorrentSessionStore,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> cache.forCacheKeys(listOf("cache:00000000-0000-0000-0000-000000000000", "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb"))
        1 -> cache.clock.value.getCached().current
        2 -> cache.handles.values.map { handle ->
            SessionView(
                key = cacheKey(handle.segmentLease?.cacheId ?: "cache:00000000-0000-0000-0000-000000000000", handle.cacheDir.name),
                purpose = handle.purpose,
                release = handle.releaseReport,
                closed = handle.closed,
            )
        }
        else -> !cache.closed.get()
    }
}

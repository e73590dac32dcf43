/*
 * The registry of open torrent caches, as the cache manager holds it (CacheManager.registry) and a
 * stream session is given it (TorrentSession.cacheRegistry). A session's handover opens its
 * torrent's cache here: the torrent gets an entry under its info hash, and the activation (the
 * manager) the AdvanceLease of it. The lease's advance is how far the torrent may grow past the
 * cache budget while hole punching frees the bytes behind playback: setPunchState applies the
 * credited pieces (CacheRefresh), revokePunchAdvance sets it back to zero. Both go through
 * computeIfPresent on the entry, so an entry that was unregistered is never brought back.
 */
package cache

import app.cache2.AppContext
import java.util.concurrent.ConcurrentHashMap

/** A torrent's hold on its registry entry and the advance it was granted. */
class AdvanceLease(val key: String) {
    @Volatile var advance: Long = 0L
}

/** One open cache: its folder, the lease it was opened with and how often it was updated. */
data class RegistryEntry(
    val key: String,
    val path: String,
    val lease: AdvanceLease,
    val version: Long = 0L,
) {
    /** Runs [action] when [lease] is this entry's lease and gives the entry one version on; else unchanged. */
    fun updated(lease: AdvanceLease, action: () -> Unit): RegistryEntry {
        if (lease !== this.lease) return this
        action()
        return copy(version = version + 1L)
    }
}

/** The registry's entries by key. */
class CacheEntries {
    val map: ConcurrentHashMap<String, RegistryEntry> = ConcurrentHashMap()
}

class TorrentCacheRegistry : CacheRegistry {
    override val entries: CacheEntries = CacheEntries()

    override fun openCache(infoHash: String, path: String, activation: AppContext) {
        val lease = AdvanceLease(infoHash)
        entries.map[infoHash] = RegistryEntry(infoHash, path, lease)
        activation.lease = lease
    }

    override fun unregister(infoHash: String, client: CacheClient) {
        entries.map.remove(infoHash)
    }

    override fun applyAdvance(lease: AdvanceLease, advance: Long) {
        lease.advance = advance
    }
}

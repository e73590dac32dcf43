/*
 * The registry of open torrent caches: a stream session opens its torrent's cache directory in it
 * and unregisters its client when it closes.
 */
package cache

import app.cache2.AppContext

interface CacheRegistry {
    /** The open caches' entries, by info hash. */
    val entries: CacheEntries

    fun openCache(infoHash: String, path: String, activation: AppContext)

    fun unregister(infoHash: String, client: CacheClient)

    /** Grants [lease] an advance of [advance] credited pieces past the cache budget (0 takes it back). */
    fun applyAdvance(lease: AdvanceLease, advance: Long)
}

/*
 * Limits the piece cache. TorrentSession touches its cache entry on each read-ahead pass so the
 * entry counts as recently used.
 */
package org.tordelor.torrent.libtorrent

class CacheLimiter {
    val lastUsed: MutableMap<CacheEntryKey, Long> = java.util.concurrent.ConcurrentHashMap()

    fun touch(key: CacheEntryKey, at: Long?) {
        lastUsed[key] = at ?: System.currentTimeMillis()
    }
}

/*
 * Queue of leftover pieces to clean up; TorrentSession takes one in its constructor. Its pieces
 * are the ones handed to libtorrent to write that may not be flushed yet; logLeftoverQueue reads
 * them once through the store's cache (by the queue's key), drops the ones the torrent status
 * reports flushed and registers the rest with the piece gate.
 */
package org.tordelor.torrent.libtorrent

import caching.KeyedCache
import java.util.concurrent.ConcurrentHashMap

class LeftoverQueue(val key: String) {
    /** Pieces queued for writing and not known to be flushed. */
    val pieces: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    val store: LeftoverStore = LeftoverStore()
}

/** Keeps what was loaded for a leftover queue, by key. */
class LeftoverStore {
    val cache: KeyedCache = MapKeyedCache()
}

/** A KeyedCache over a map: the first value computed for a key is kept. */
class MapKeyedCache : KeyedCache {
    private val values = ConcurrentHashMap<Any, Any>()

    override fun getOrCompute(key: Any, loader: () -> Any?): Any? {
        values[key]?.let { return it }
        val value = loader() ?: return null
        return values.putIfAbsent(key, value) ?: value
    }
}

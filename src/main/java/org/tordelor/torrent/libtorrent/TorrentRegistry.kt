/*
 * The registry of open torrents by info hash, with the flag that says it is shutting down.
 * ViewerActionRef kind 21 sets closing and then marks the torrents placed in the pinned cache root
 * as closing; DelegatedFunction kind 17 looks a torrent up among the registered ones by its piece
 * count.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class TorrentRegistry {
    /** Set once when the registry starts shutting down; never cleared. */
    val closing = AtomicBoolean(false)

    /** Registered torrents' handles keyed by info hash. */
    val torrents = ConcurrentHashMap<String, TorrentHandle>()
}

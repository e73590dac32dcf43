/*
 * The ticket cache of each native session. TicketCache keeps one record per torrent, so all
 * stream sessions opened in the same LibTorrentSession must see the same cache: TorrentSession's
 * ticketCache asks here, and the first session of a native session creates it, with its own
 * directory cache for the sidecars. Entries go away with their native session (weak keys).
 */
package org.tordelor.torrent.libtorrent

import app.storage2.DirectoryCache
import java.util.WeakHashMap

internal object TicketCaches {
    private val byNative = WeakHashMap<LibTorrentSession, TicketCache>()

    fun of(native: LibTorrentSession, useDisk: Boolean): TicketCache =
        synchronized(byNative) { byNative.getOrPut(native) { TicketCache(DirectoryCache(), useDisk) } }
}

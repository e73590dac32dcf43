/*
 * What TorrentCache.reserve hands back: the cache, the slot's index and the generation of the
 * owner it was reserved under. close releases the slot while that owner still holds it.
 */
package org.tordelor.torrent.libtorrent

internal class SlotReservation(val cache: TorrentCache, val index: Int, val generation: Long) : AutoCloseable {
    override fun close() {
        val current = synchronized(cache) { cache.slots[index]?.deadline == generation }
        if (current) cache.release(index)
    }
}

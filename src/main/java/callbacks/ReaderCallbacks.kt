/*
 * The callbacks a TorrentCache slot's StreamReader fires: onRead after bytes were read, onWait
 * when a read has to wait for bytes, onEnd once the reader is closed. It also knows the cache and
 * the slot the reader belongs to, so a read that consumed bytes can let the cache recompute its
 * ceiling (a consumed byte frees room in the pool).
 */
package callbacks

import org.tordelor.torrent.libtorrent.CacheSlot
import org.tordelor.torrent.libtorrent.TorrentCache

internal class ReaderCallbacks(
    val cache: TorrentCache,
    val torrentIndex: Int,
    val slot: CacheSlot,
    val onRead: () -> Unit,
    val onWait: () -> Unit,
    val onEnd: () -> Unit,
) {
    /** The reader still belongs to the cache while its slot is the one at its index. */
    fun isCurrent(): Boolean = synchronized(cache) { cache.slots[torrentIndex] === slot }
}

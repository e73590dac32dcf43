/*
 * The waits for a torrent's cache flush: each entry pairs a handle with the CompletionSignal its
 * waiter polls. LibTorrentSession takes the first entry of a handle out under lock when a
 * cache_flushed_alert arrives and sets its signal; remove drops a removed torrent's entries.
 */
package support

import org.libtorrent4j.TorrentHandle
import org.tordelor.torrent.libtorrent.CompletionSignal

class PendingPeerRegistry {
    val lock = Any()
    val entries = ArrayList<Entry>()

    fun remove(handle: TorrentHandle) {
        synchronized(lock) { entries.removeAll { it.handle == handle } }
    }

    class Entry(val handle: TorrentHandle, val signal: CompletionSignal)
}

/*
 * Pairs a TorrentHandle with its priority, added time and timeout, and gives each entry its own
 * PendingQueue.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import details.PendingQueue

class TorrentHandleEntry(
    val handle: TorrentHandle,
    val priority: Int,
    val added: Long,
    val timeoutMillis: Long
) {
    val timeout: PendingQueue = PendingQueue()
}

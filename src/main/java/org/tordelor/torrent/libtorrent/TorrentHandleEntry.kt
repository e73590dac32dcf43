/*
 * Pairs a TorrentHandle with its priority, added time and timeout, and gives each entry its own
 * deferred timeout, completed when the pending segment release settles.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import kotlinx.coroutines.CompletableDeferred

class TorrentHandleEntry(
    val handle: TorrentHandle,
    val priority: Int,
    val added: Long,
    val timeoutMillis: Long
) {
    val timeout: CompletableDeferred<Unit> = CompletableDeferred()
}

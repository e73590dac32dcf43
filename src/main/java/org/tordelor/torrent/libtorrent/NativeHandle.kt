/*
 * Pairs a native torrent handle with an ownership flag, a volatile finished flag and a completion
 * signal.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import kotlinx.coroutines.CompletableDeferred

class NativeHandle(
    val native: TorrentHandle,
    val ownsHandle: Boolean,
) {
    @Volatile
    var finished = false
    val completion = CompletableDeferred<Unit>()
}

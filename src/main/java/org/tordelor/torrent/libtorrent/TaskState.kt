/*
 * Holds one task's torrent handle, owner, output sink and callbacks. The completion and
 * cancellation flags are volatile so other threads can read them; deadline is not volatile.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import okio.Sink

class TorrentTaskState(
    val handle: TorrentHandle,
    val owner: TorrentKey,
    val sink: Sink,
    val onDone: () -> Unit,
    val onNext: (byteArray: ByteArray, fileName: String) -> Unit,
) {
    @Volatile
    var completed = false
    @Volatile
    var cancelled = false
    var deadline: Long = 0L
}

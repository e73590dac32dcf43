/*
 * Holds where one read targets, an optional lease and its outcome: data or an error, a one-count
 * latch for waiters, and start, finish, cancel and close flags.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/** State of a pending read from a torrent handle. */
internal class PieceFetch(
    val handle: TorrentHandle,
    val pieceIndex: Int,
    val offset: Int,
    val length: Int,
    val source: CacheLease?,
) {

    val readyLatch = CountDownLatch(1)
    val started = AtomicBoolean(false)
    var data: ByteArray? = null
    var error: IOException? = null
    @Volatile
    var finished = false
    var cancelled = false
    val closed = AtomicBoolean(false)
}

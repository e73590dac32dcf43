/*
 * Task over a leftover queue that TorrentSession.logLeftoverQueue passes to QueueLoad; kind picks
 * the case (17 is the only one used): the pieces queued in the leftover queue, as a set.
 */
package tasks

import org.tordelor.torrent.libtorrent.LeftoverQueue

class QueueTask(
    val kind: Int,
    val queue: Any?,
) : () -> Any? {
    override fun invoke(): Any? = (queue as? LeftoverQueue)?.pieces?.toSet()
}

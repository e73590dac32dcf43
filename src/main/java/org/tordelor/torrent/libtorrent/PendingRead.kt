/*
 * A read waiting for a piece: TorrentInputStream queues one in the session's waitingReads when
 * prioritizeFrom returns -1 (the offset is not mapped yet) and removes it when the read ends.
 * It carries the offset, the reader and its generation, the seek epoch and the read deadline.
 */
package org.tordelor.torrent.libtorrent

class PendingRead(
    val offset: Long,
    val reader: Any,
    val generation: Long,
    val seekEpoch: Any?,
    val deadline: Long,
)

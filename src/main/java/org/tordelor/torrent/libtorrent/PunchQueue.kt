/*
 * Queue of hole punches (released file ranges) of a TorrentSession (field punchQueue): the pieces
 * still queued; a release pass drops those the file extents show as already punched.
 */
package org.tordelor.torrent.libtorrent

class PunchQueue {
    /** Pieces whose punch is queued, in queue order. */
    var pending: List<Int> = emptyList()

    /** Drops the given pieces from the queue. */
    fun forget(pieces: Collection<Int>) {
        pending = pending.filterNot { it in pieces }
    }
}

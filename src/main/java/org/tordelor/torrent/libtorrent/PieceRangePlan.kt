/*
 * A plain holder with no computation; the pieces set is exposed as given.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

/** The pieces of [handle] requested for one range, with its bounds and status. */
class PieceRangePlan(
    val handle: TorrentHandle,
    pieces: Set<Int>,
    val rangeStart: Long,
    val rangeEnd: Long,
    val status: RangeStatus,
) {
    val pieces: Set<Int> = pieces
}

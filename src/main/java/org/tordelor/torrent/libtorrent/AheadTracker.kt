/*
 * Tracks the read-ahead of a session: whether tracking is on and the last mark reached. The
 * cache pass releases behind the mark's piece, and the slow flag is only set while enabled.
 */
package org.tordelor.torrent.libtorrent

class AheadTracker(
    val enabled: Boolean,
) {
    @Volatile
    var mark: Mark? = null

    data class Mark(val piece: Int)
}

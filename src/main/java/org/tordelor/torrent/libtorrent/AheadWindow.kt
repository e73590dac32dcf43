/*
 * The ahead window of a session, for logging: whether it is enabled and the current window
 * (read piece, whether it is near the last piece, and its end piece). TorrentSession.logAheadWindow
 * reads both.
 */
package org.tordelor.torrent.libtorrent

class AheadWindow(
    val enabled: Boolean,
) {
    @Volatile
    var current: Window? = null

    data class Window(
        val readPiece: Int,
        val nearLast: Boolean,
        val windowEnd: Int,
    )
}

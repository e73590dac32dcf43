/*
 * The buffer window a TorrentSession moves along with the read position: whether moving is on,
 * the current window (its first and last piece and the piece it is centred on) and the rule that
 * picks the centre a window should have for a read position. updateWindow reads it under the
 * session's lock and hands a re-centred copy to applyWindow.
 */
package org.tordelor.torrent.libtorrent

class WindowController(val enabled: Boolean) {
    @Volatile var window: Window? = null

    /** A window over pieces start..end, centred on [center]. */
    data class Window(val start: Int, val end: Int, val center: Int)

    companion object {
        /**
         * The piece a window over start..end should be centred on for [position] (a piece
         * index), kept inside firstPiece..lastPiece so that the window's half-width still fits
         * in the file where it can. For example, a window 0..200 in a file of pieces 0..1000
         * gives 100 for position 30, 500 for 500 and 900 for 990.
         */
        fun targetPiece(start: Int, end: Int, firstPiece: Int, lastPiece: Int, position: Long): Int {
            val half = (end - start) / 2
            val low = firstPiece + half
            val high = maxOf(low, lastPiece - half)
            return position.coerceIn(low.toLong(), high.toLong()).toInt()
        }
    }
}

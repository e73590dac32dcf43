/*
 * A one-off capture of a torrent's piece download queue, taken by TorrentSession's piece status
 * logger from the native handle and turned into one log line with the capture cost and the session age.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.torrent_handle

class PieceStatusReport(val partialPieces: Int, val downloadingBlocks: Int) {
    fun format(fileIndex: Int, elapsedUs: Long, ageMs: Long, torrentName: String): String =
        "Piece status: torrent=$torrentName fileIndex=$fileIndex partial=$partialPieces" +
            " blocks=$downloadingBlocks captureUs=$elapsedUs ageMs=$ageMs"

    companion object {
        /** Reads the native download queue; the file index only labels the line. */
        fun capture(handle: torrent_handle, fileIndex: Int): PieceStatusReport {
            val queue = handle.get_download_queue()
            var blocks = 0
            for (i in 0 until queue.size) {
                blocks += queue[i].blocks_in_piece
            }
            return PieceStatusReport(queue.size, blocks)
        }
    }
}

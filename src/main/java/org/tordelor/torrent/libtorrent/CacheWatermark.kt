/*
 * The release watermark of a session's cache file (TorrentSession.watermark). Pieces the releaser
 * forgot below the read position are room the cache has already given back, so BackgroundRoomTask
 * counts their bytes as a credit against the live size; the session keeps the last credit
 * (applyCredit).
 */
package org.tordelor.torrent.libtorrent

import app.cache3.Credit
import app.cache3.FileLayout

class CacheWatermark(private val releaser: PieceReleaser, private val layout: FileLayout) {
    /** The credit at [position] (bytes into the file): the forgotten pieces before its piece. */
    fun creditAt(position: Long): Credit {
        val readPiece = ((layout.fileOffsetBytes + position) / layout.pieceLengthBytes).toInt()
        val forgotten = synchronized(releaser.lock) {
            releaser.entries.count { (piece, entry) -> piece < readPiece && entry?.confirmed == true }
        }
        return Credit(0, forgotten.toLong() * layout.pieceLengthBytes, false)
    }
}

/*
 * Result of filling a stop point in TorrentSession.fillStopPoint: a status and a reason word,
 * four piece numbers and a byte count. A failed fill gives ("partial", "write-error") and -1 for
 * the numbers.
 */
package org.tordelor.torrent.libtorrent

data class StopPointResult(
    val status: String,
    val reason: String,
    val firstPiece: Int,
    val lastPiece: Int,
    val filledPieces: Int,
    val missingPieces: Int,
    val bytes: Long,
)

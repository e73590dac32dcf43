/*
 * One entry of the piece history TorrentSession keeps when piece tracing is on: the seek time
 * that led to the piece, if any, and how many times its hash check failed. A piece that finishes
 * again finds the previous record and logs both values.
 */
package org.tordelor.torrent.libtorrent

data class PieceRecord(
    val seekAt: Long?,
    val hashFailures: Int,
)

/*
 * Per-piece receive times a TorrentSession is constructed with (pieceReceivedAt): one
 * System.nanoTime() stamp per piece of firstPiece..lastPiece, slot 0 for firstPiece, and 0 while
 * the piece has not been received. The stalled-read log reports how long ago a waited piece came.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicLongArray

class PieceTimestamps(val firstPiece: Int, val lastPiece: Int) {
    val times = AtomicLongArray(maxOf(0, lastPiece - firstPiece + 1))
}

/*
 * Which pieces of the file are finished.
 */
package org.tordelor.torrent.libtorrent

interface PieceCompletion {
    fun isFinished(piece: Int): Boolean
}

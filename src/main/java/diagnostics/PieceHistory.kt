/*
 * The history of a stream session's pieces, when it is kept: one record per finished piece, by
 * index. TorrentSession.onPieceFinished stores a fresh record on each finish (under the history's
 * own lock) and logs the previous one when a piece finishes twice.
 */
package diagnostics

import org.tordelor.torrent.libtorrent.PieceRecord

interface PieceHistory {
    val entries: MutableMap<Int, PieceRecord>
}

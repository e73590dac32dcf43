/*
 * What PieceScheduler.markWritten reports for a written piece; TorrentSession treats Marked as
 * ready.
 */
package org.tordelor.torrent.libtorrent

enum class MarkResult {
    Marked,
    NotMarked,
}

/*
 * How one wait for a piece ended, as TorrentReader.awaitPiece reports it: the piece arrived, the
 * deadline passed, a seek made the wait stale, the reader or its gate was closed, the torrent was
 * removed from the session, or the thread was interrupted. Wait records it with the wait's length.
 */
package org.tordelor.torrent.libtorrent

enum class WaitOutcome {
    Arrived,
    TimedOut,
    Aborted,
    Closed,
    Removed,
    Interrupted,
}

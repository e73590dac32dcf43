/*
 * Told the session a stream was opened on (TorrentEngine.startStream, through startStreamTask), so
 * the caller holds the session the player reads from.
 */
package store

import org.tordelor.torrent.libtorrent.TorrentSession

fun interface StreamCallback {
    fun onStream(session: TorrentSession)
}

/*
 * One status line TorrentSession logs on each poll of a playback session: the native status, the
 * finish ledger summary and the time since the session started.
 */
package org.tordelor.torrent.libtorrent

class PlaybackLine(val status: Any?) {
    fun format(infoHash: String, ledger: Any?, sinceStartMs: Long): String =
        "Playback: infoHash=$infoHash sinceStartMs=$sinceStartMs ledger=$ledger status=$status"

    companion object {
        fun of(status: Any?): PlaybackLine = PlaybackLine(status)
    }
}

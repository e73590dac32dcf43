/*
 * Puts a native torrent handle in a HandleMode: Streaming downloads the pieces in order
 * (libtorrent's sequential-download flag), Default gives the choice back to libtorrent. The
 * stream session applies Streaming when a preparation becomes playback (TorrentSession.startSession).
 */
package app.libtorrent

import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle

fun TorrentHandle.applyMode(mode: HandleMode) {
    when (mode) {
        HandleMode.Streaming -> setFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
        HandleMode.Default -> unsetFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
    }
}

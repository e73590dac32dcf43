/*
 * The download mode of a native torrent handle as the stream session switches it: Streaming is
 * libtorrent's sequential download, Default the usual rarest-first order. TorrentSession puts a
 * sequential handle back to Default when the session no longer plays.
 */
package org.tordelor.torrent.libtorrent

import app.libtorrent.HandleMode
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.swig.torrent_handle

fun torrent_handle.isSequential(): Boolean = flags().and_(TorrentFlags.SEQUENTIAL_DOWNLOAD).non_zero()

fun torrent_handle.setMode(mode: HandleMode) {
    when (mode) {
        HandleMode.Streaming -> set_flags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
        HandleMode.Default -> unset_flags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
    }
}

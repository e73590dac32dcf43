/*
 * Reads a torrent's save path by asking libtorrent for a status filled with only the save-path
 * query flag.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.status_flags_t
import org.libtorrent4j.swig.torrent_handle

internal val queryFlags = status_flags_t()

// Нативный статус освобождается сразу после чтения save_path.
internal fun TorrentHandle.getSavePath(): String {
    val torrent_status = swig().status(torrent_handle.query_save_path)
    return try {
        // A null path throws NullPointerException, and the finally block still frees the status.
        torrent_status.save_path!!
    } finally {
        torrent_status.delete()
    }
}

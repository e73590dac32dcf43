/*
 * Something that holds the native handle of one torrent: the session's helpers (DownloadLimiter,
 * the holder that sets the sequential range) reach the handle through it rather than keeping a
 * handle of their own, so they always act on the handle the torrent has now.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

interface TorrentHandleHolder {
    val handle: TorrentHandle
}

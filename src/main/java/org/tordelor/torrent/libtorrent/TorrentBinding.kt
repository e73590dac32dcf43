/*
 * Ties one playback to the torrent it streams from: the info hash it was opened with and, once
 * the engine has added the torrent, its handle. PlaybackCoordinator.attachHandle sets the handle
 * once; later attaches of another handle are refused.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

class TorrentBinding(val infoHash: String) {
    /** The torrent's handle; null until the engine attached it. */
    @Volatile
    var handle: TorrentHandle? = null
}

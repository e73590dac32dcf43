/*
 * Paces downloads for playback; TorrentSession releases it at close.
 */
package org.tordelor.torrent.libtorrent

interface Pacer {
    fun release()
}

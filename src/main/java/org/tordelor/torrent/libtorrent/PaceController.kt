/*
 * Controls pacing on the torrent handle: TorrentSession sets engaged and syncs it.
 */
package org.tordelor.torrent.libtorrent

class PaceController(val handleCallback: HandleCallback, val task: Any) {
    @Volatile var engaged = false
    @Volatile var applied = false
        private set

    fun sync() {
        applied = engaged
    }
}

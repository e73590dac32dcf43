/*
 * The pacing state of a session: enabled, holding, the number of playback holders and whether
 * pacing is engaged, recomputed by update.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class PacingState {
    @Volatile var enabled = false
    @Volatile var holding = false
    @Volatile var playbackHolders = 0
    @Volatile var engaged = false
        private set

    fun update() {
        engaged = enabled && (holding || playbackHolders > 0)
    }
}

/*
 * Tracks the owner of a session; its listener hears when a stop starts and finishes.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class OwnerTracker(val listener: Listener?) {
    interface Listener {
        fun onStopStarted(ownerId: Int)
        fun onStopFinished(ownerId: Int)
    }
}

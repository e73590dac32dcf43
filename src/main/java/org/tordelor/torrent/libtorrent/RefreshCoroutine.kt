/*
 * Runs one tracker refresh on the session, chosen by kind: 0 selects refreshFromTracker and every
 * other value, negatives included, selects refreshTrackerPeers.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body bound to its session and tracker: runs
 * [TorrentSession4.refreshFromTracker] for kind 0 and
 * [TorrentSession4.refreshTrackerPeers] for any other kind.
 */
class RefreshCoroutine(
    val kind: Int,
    val torrent: TorrentSession,
    val source: PeerTracker,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> TorrentSession.refreshFromTracker(torrent, source)
            else -> TorrentSession.refreshTrackerPeers(torrent, source)
        }
    }
}

/*
 * The warm-up phase of a stream session: it lasts until the player reports ready.
 * TorrentSession.reset marks it player-ready, as it does its PeerRanker.
 */
package org.tordelor.torrent.libtorrent

class WarmupPolicy {
    /** Set by TorrentSession.reset once the player is ready. */
    @Volatile var playerReady: Boolean = false
}

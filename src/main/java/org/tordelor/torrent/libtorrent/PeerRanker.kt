/*
 * Ranks peers of a session, when one is given.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class PeerRanker {
    /** Set by TorrentSession.reset once the player is ready. */
    @Volatile var playerReady: Boolean = false
}

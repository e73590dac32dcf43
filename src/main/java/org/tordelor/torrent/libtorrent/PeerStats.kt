/*
 * Peer counts of a session: connected and connecting.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

interface PeerStats {
    fun connected(): Int
    fun connecting(): Int
}

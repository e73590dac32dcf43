/*
 * Peer counts of a session: connected and connecting.
 */
package org.tordelor.torrent.libtorrent

interface PeerStats {
    fun connected(): Int
    fun connecting(): Int
}

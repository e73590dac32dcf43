/*
 * The peer tracking of one stream session: the session's peer-tracking loop (runPeerTracking,
 * trackPeers) and its tracker refreshes (RefreshCoroutine) carry it, and each round takes the
 * next number from nextIndex, so rounds can be told apart in the logs.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicInteger

class PeerTracker {
    val nextIndex = AtomicInteger()
}

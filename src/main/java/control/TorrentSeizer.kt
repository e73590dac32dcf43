/*
 * What PeerEvictor needs from the torrent it evicts peers for: its libtorrent handle (to switch
 * the IP filter on and off and reconnect peers), whether eviction should stop, the pieces reads
 * are waiting on now with their block counts, and the peer samples touching a set of pieces.
 */
package control

import app.cache3.PeerSample
import app.cache3.WaitedPiece
import org.libtorrent4j.TorrentHandle

interface TorrentSeizer {
    val handle: TorrentHandle

    fun shouldStop(): Boolean

    fun currentWaiters(): ArrayList<WaitedPiece>

    fun peerSamples(pieces: Set<Int>): ArrayList<PeerSample>
}

/*
 * One tick of a stream session's status loop (TorrentSession.runTickLoop), as the loop builds it
 * once per second from the native torrent status, the stall checks and the peer counters: the
 * poll number, the transfer rates and byte counts, the swarm counts, the stall state and the time
 * the tick started. The loop reads the rates and counts back from it for the health status, the
 * buffer monitor, the disk step and its log lines.
 */
package org.tordelor.torrent.libtorrent

class TickSnapshot(
    val poll: Long,
    val downloadRate: Int,
    val uploadRate: Int,
    val payloadBytes: Long,
    val bytesWanted: Long,
    val peers: Int,
    val seeds: Int,
    val bytesDone: Long,
    val progress: Float,
    val sinceDataMs: Long,
    val stalled: Boolean,
    val swarmStalled: Boolean,
    val stallCount: Long,
    val connected: Int,
    val connecting: Int,
    val checking: Boolean,
    val knownPeers: Int,
    val listPeers: Int,
    val startNanos: Long,
) {
    fun poll(): Long = poll
    fun downloadRate(): Int = downloadRate
    fun bytesWanted(): Long = bytesWanted
    fun peers(): Int = peers
    fun seeds(): Int = seeds
}

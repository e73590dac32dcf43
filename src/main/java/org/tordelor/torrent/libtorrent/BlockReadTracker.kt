/*
 * The block telemetry of a stream session's reads: every read TorrentInputStream.readInto makes is
 * held in inFlight under a fresh token (from tokenSeq) with the piece it reads, for as long as the
 * read runs. The session keeps one only while read tracing is on (TorrentSession.blockListener);
 * PieceController's priority writes report to the trace only then as well.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class BlockReadTracker {
    /** Reads in progress: token -> index of the piece being read. */
    val inFlight = ConcurrentHashMap<Long, Int>()
    val tokenSeq = AtomicLong()
}

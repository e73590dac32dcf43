/*
 * The stream session's reads as SessionAccessor sees them: a version that moves with every seek,
 * so a snapshot taken before one is known to be stale, and a snapshot of where the reads stand
 * (the offset the latest read started at and the playhead).
 */
package org.tordelor.torrent.libtorrent

class ReadState(private val session: TorrentSession) {
    val version: Long get() = session.seekEpoch

    fun snapshot(): ReadSnapshot = ReadSnapshot(session.pinnedStart, session.readPosition)
}

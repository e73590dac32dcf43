/*
 * The recent reads of a stream session (TorrentInputStream records one per read): where each
 * started, when (ms), and whether its piece was one the session had let go of. It keeps the last
 * LIMIT reads, so a look at it shows how the player moved over the file and how often it came back
 * to forgotten pieces.
 */
package org.tordelor.torrent.libtorrent

class ReadHistory {
    class Entry(val offset: Long, val atMs: Long, val evicted: Boolean)

    private val entries = ArrayDeque<Entry>()

    fun record(offset: Long, atMs: Long, evicted: Boolean) {
        synchronized(entries) {
            entries.addLast(Entry(offset, atMs, evicted))
            while (entries.size > LIMIT) entries.removeFirst()
        }
    }

    /** The kept reads, oldest first. */
    fun recent(): List<Entry> = synchronized(entries) { entries.toList() }

    private companion object {
        const val LIMIT = 64
    }
}

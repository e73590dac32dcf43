/*
 * What one read of the stream carries into TorrentFileReader besides the bytes: the log of the
 * first pieces the stream read (where each came from: the memory pool, a file, or the swarm after
 * a wait), and how long this read waited for its piece (null when it did not wait).
 */
package org.tordelor.torrent.libtorrent

class ReadContext(
    val registry: Registry,
    val waitedMs: Long?,
) {
    /**
     * Logs each of the first 16 pieces a stream reads once, through listener; kind names the part
     * of the file a piece lies in. pendingKeys are the pieces that were still missing when the
     * stream started. Readers lock on it.
     */
    class Registry(
        val listener: (String) -> Unit,
        private val kindOf: (Int) -> String,
    ) {
        var closed = false
        val activeKeys = HashSet<Int>()
        val pendingKeys = HashSet<Int>()

        fun kind(piece: Int): String = kindOf(piece)
    }
}

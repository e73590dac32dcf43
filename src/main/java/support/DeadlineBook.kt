/*
 * Book of the piece deadlines a torrent session has set, guarded by its own monitor. Each
 * recorded deadline takes the next sequence number, and entries keeps the latest one per piece in
 * insertion order (TorrentSession.setPieceDeadline stores DeadlineEntry values).
 */
package support

class DeadlineBook {
    var sequence: Long = 0L
    val entries: MutableMap<Int, Any> = LinkedHashMap()

    /**
     * The pieces with a recorded deadline whose sequence lies in [minSequence]..[maxSequence],
     * oldest first, as Default requests (reserveAhead fetches them in that order), with the book's
     * current sequence.
     */
    fun snapshot(maxSequence: Long, minSequence: Long): Pair<List<pieces.PieceRequest>, Long> = synchronized(this) {
        val pending = entries.entries
            .map { it.key to ((it.value as? org.tordelor.torrent.libtorrent.DeadlineEntry)?.sequence ?: 0L) }
            .filter { it.second in minSequence..maxSequence }
            .sortedBy { it.second }
            .map { pieces.PieceRequest(it.first, pieces.PieceUrgency.Default) }
        Pair(pending, sequence)
    }
}

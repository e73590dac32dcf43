/*
 * Book of the piece deadlines a torrent session has set, guarded by its own monitor. Each
 * recorded deadline takes the next sequence number, and entries keeps the latest one per piece in
 * insertion order (TorrentSession.setPieceDeadline stores DeadlineEntry values).
 */
package support

class DeadlineBook {
    var sequence: Long = 0L
    val entries: MutableMap<Int, Any> = LinkedHashMap()
}

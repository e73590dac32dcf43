/*
 * The reads a stream session has been told are coming. TorrentSession holds one: the waiters of
 * each piece, keyed by piece, which resetPieceDeadline drops with the piece's deadline.
 */
package hints

class PendingReads {
    val waiters: MutableMap<Int, MutableList<Any>> = HashMap()
}

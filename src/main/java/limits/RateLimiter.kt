/*
 * The stream session's queue of piece requests (TorrentSession.rateLimiter). Requests wait in
 * order until nextRequest takes one; a taken request stays an entry, active until it completes,
 * and its piece counts as blocked meanwhile so it is not forgotten under the reader. buildPlan
 * reads the targets of the active entries.
 */
package limits

import pieces.PieceRequest

class RateLimiter {
    /** One taken request; onDone hears its completion (null cause on success). */
    class Entry(val request: PieceRequest, val onDone: (Throwable?) -> Any?) {
        @Volatile var done: Boolean = false
        val target: Int get() = request.piece
    }

    private val waiting = ArrayDeque<PieceRequest>()
    private val taken = ArrayList<Entry>()

    /** The taken requests not yet completed, oldest first. */
    val entries: List<Entry>
        get() = synchronized(this) { taken.toList() }

    fun offer(request: PieceRequest) {
        synchronized(this) { waiting.addLast(request) }
    }

    /** Takes the oldest waiting request, or null when none waits. */
    fun take(onDone: (Throwable?) -> Any?): PieceRequest? {
        synchronized(this) {
            val request = waiting.removeFirstOrNull() ?: return null
            taken.add(Entry(request, onDone))
            return request
        }
    }

    /** Ends the taken request for [piece] and tells its caller. */
    fun complete(piece: Int, cause: Throwable?) {
        val ended = synchronized(this) {
            val entry = taken.firstOrNull { it.target == piece } ?: return
            taken.remove(entry)
            entry.done = true
            entry
        }
        ended.onDone(cause)
    }

    /** A piece is blocked while a request for it waits or is taken. */
    fun isBlocked(piece: Int): Boolean = synchronized(this) {
        waiting.any { it.piece == piece } || taken.any { it.target == piece && !it.done }
    }

    companion object {
        fun isActive(entry: Entry): Boolean = !entry.done
    }
}

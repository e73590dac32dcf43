/*
 * The reader a TorrentCache slot serves its stream through. The pool hands it pieces (deliver),
 * the stream consumes bytes from them (read), and the cache reads what is still buffered ahead of
 * the consumed position to size its ceiling. State is guarded by lock, which TorrentCache takes
 * inside its own monitor. A delivery leaves a pending notify that TorrentCache.wakeReaders takes
 * to run onResume; a read with nothing buffered waits on lock until signalWaiters or close.
 */
package stream

import callbacks.ReaderCallbacks
import org.tordelor.torrent.libtorrent.TorrentCache

class StreamReader internal constructor(
    internal val cache: TorrentCache,
    internal val callbacks: ReaderCallbacks,
    val onResume: () -> Unit,
) {
    val lock = Object()

    /** Bytes the pool has delivered to this reader so far. */
    var totalBytes: Long = 0L

    private var consumed = 0L
    private val pieces = HashSet<Int>()
    private var pendingNotify = false
    private var closed = false

    fun consumedBytes(): Long = synchronized(lock) { consumed }

    /** Bytes buffered past [position] (the consumed position when null), plus [extra]; called under lock. */
    fun bufferedBytes(position: Long?, extra: Long): Long = maxOf(totalBytes - (position ?: consumed), 0L) + extra

    fun contains(piece: Int): Boolean = synchronized(lock) { piece in pieces }

    /** A piece of [bytes] bytes reached the pool for this reader. */
    fun deliver(piece: Int, bytes: Long) {
        synchronized(lock) {
            pieces.add(piece)
            totalBytes += bytes
            pendingNotify = true
        }
    }

    /** Consumes up to [bytes] buffered bytes, waiting while none are; returns 0 once closed. */
    fun read(bytes: Long): Long {
        val taken = synchronized(lock) {
            while (!closed && bufferedBytes(null, 0L) == 0L) {
                callbacks.onWait()
                lock.wait()
            }
            if (closed) return 0L
            val n = minOf(bytes, bufferedBytes(null, 0L))
            consumed += n
            n
        }
        callbacks.onRead()
        return taken
    }

    fun takePendingNotify(): Boolean {
        val notify = pendingNotify
        pendingNotify = false
        return notify
    }

    fun signalWaiters() {
        synchronized(lock) { lock.notifyAll() }
    }

    fun close() {
        synchronized(lock) {
            closed = true
            lock.notifyAll()
        }
        callbacks.onEnd()
    }
}

/*
 * The stream session's own piece scheduler (TorrentSession.scheduler), apart from the next-episode
 * PieceScheduler. It marks written pieces in the session's bitmap, keeps the pieces forgotten when
 * the file was opened out of that until a kept piece comes back, and holds the scheduler queue and
 * the cut and requested sets the session clears once a piece has finished. A marked piece is
 * reported to onWritten and wakes whoever waits on the read gate's signal.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.channels.Channel
import support.HandleBinding

class SessionPieceScheduler(
    val binding: HandleBinding,
    val bitmap: PieceBitmap,
    val forgotten: ForgottenPieces,
    val filesOf: (Int) -> List<OpenFile>,
    val readRegistry: ReadRegistry,
    val lock: ReentrantLock,
    val signal: Channel<Unit>,
    val isOpen: () -> Any?,
    val clock: () -> Long,
    val isKept: (Any?) -> Any?,
    val onWritten: (Any?) -> Any?,
) {
    /** Pieces cut from the download and pieces requested again; guarded by its own monitor. */
    class Cuts {
        val cut = HashSet<Int>()
        val requested = HashSet<Int>()
    }

    val cuts = Cuts()

    /** Pieces waiting in the scheduler; PieceTask drops a piece whose status read failed. */
    val queue: MutableSet<Int> = java.util.Collections.synchronizedSet(LinkedHashSet<Int>())

    private val forgottenPieces = HashSet<Int>()

    /** When each piece was last marked, by [clock]. */
    val writtenAt = HashMap<Int, Long>()

    /** Pieces forgotten before opening stay unmarked until a piece the session keeps is written. */
    fun markForgotten(pieces: Set<Int>) {
        synchronized(this) {
            forgottenPieces.addAll(pieces)
        }
        queue.removeAll(pieces)
    }

    /**
     * Marks a written piece in the bitmap. Nothing is marked once the session is no longer open,
     * nor for a forgotten piece the session does not keep.
     */
    fun markWritten(piece: Int): MarkResult {
        synchronized(this) {
            if (isOpen() != true) return MarkResult.NotMarked
            if (piece in forgottenPieces) {
                if (isKept(piece) != true) return MarkResult.NotMarked
                forgottenPieces.remove(piece)
            }
            if (!bitmap.receivePiece(piece)) return MarkResult.NotMarked
            writtenAt[piece] = clock()
        }
        queue.remove(piece)
        onWritten(piece)
        signal.trySend(Unit)
        return MarkResult.Marked
    }

    /** Hands [piece] back to the scheduler queue and wakes whoever waits on the signal. */
    fun schedule(piece: Int) {
        queue.add(piece)
        signal.trySend(Unit)
    }
}

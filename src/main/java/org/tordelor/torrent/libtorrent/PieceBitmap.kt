/*
 * Tracks which pieces of a contiguous range are present, and lets callers defer, reject or
 * bulk-import pieces, with all state guarded by one lock. Single-piece writes go through setPiece,
 * which receivePiece reuses after it checks the skip set and clears any rejection. skipPiece
 * clears a bit and keeps the piece out of bulk imports until takeDeferred removes the skip.
 * markAvailable imports from an outside predicate in two stages, so the predicate never runs under
 * the lock.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Lock-protected bitset of piece state for the pieces from [firstPiece] to
 * `lastPiece`, one [BooleanArray] entry per piece at index `piece - firstPiece`.
 * Mutations are serialized by an internal [ReentrantLock]; reads take the same
 * lock and observe the latest write.
 *
 * [changeCount] ticks whenever bits change (once per [markAvailable] batch), so
 * a reader can compare it before and after a snapshot to detect a concurrent
 * change.
 *
 * Besides the bits, three sets of piece numbers are kept:
 * - skipped ([skipPiece]): a later [receivePiece] is deferred and
 *   [markAvailable] ignores the piece.
 * - pending: pieces received while skipped, until [takeDeferred].
 * - rejected ([markRejected]): ignored by [markAvailable] until received again.
 */
class PieceBitmap(
    val firstPiece: Int,
    lastPiece: Int
) {

    /**
     * Must be reentrant, because receivePiece calls setPiece while it already holds this lock.
     */
    internal val lock = ReentrantLock()
    internal val haveFlags: BooleanArray = run {
        // Throws IllegalArgumentException for an inverted range; firstPiece 10 and lastPiece 14
        // give an array of 5 entries, and equal bounds give 1.
        require(lastPiece >= firstPiece) {
            "PieceBitmap: lastPiece=$lastPiece < firstPiece=$firstPiece"
        }
        BooleanArray(lastPiece - firstPiece + 1)
    }
    /**
     * setPiece and skipPiece add one per changed bit, while markAvailable adds one per batch that
     * set anything.
     */
    var changeCount = 0L
        private set
    private val skippedPieces = HashSet<Int>()
    private val pendingPieces = HashSet<Int>()
    private val rejectedPieces = HashSet<Int>()

    fun setPiece(piece: Int): Boolean {
        val idx = piece - firstPiece
        // The bounds check uses only the fixed array size, so it can run before locking; an
        // out-of-range piece returns false and leaves the counter unchanged.
        if (idx < 0 || idx >= haveFlags.size) return false
        return lock.withLock {
            // Setting a bit that is already set returns false and does not tick changeCount, so
            // repeated calls are harmless.
            if (haveFlags[idx]) return@withLock false
            haveFlags[idx] = true
            changeCount++
            return true
        }
    }

    /**
     * Records a finished piece. A skipped piece is deferred into the pending
     * set instead; otherwise any prior rejection is cleared and the bit is set.
     */
    fun receivePiece(piece: Int): Boolean = lock.withLock {
        // A skipped piece is remembered as pending and its bit stays clear; the call returns
        // false.
        if (skippedPieces.contains(piece)) {
            pendingPieces.add(piece)
            return@withLock false
        }
        // Dropping the rejection first means it no longer blocks later markAvailable passes if the
        // bit is cleared again.
        rejectedPieces.remove(piece)
        setPiece(piece)
    }

    fun markRejected(piece: Int) {
        lock.withLock {
            // Rejection also discards any skip and any pending receipt for the piece, but it does
            // not clear a bit that is already set.
            skippedPieces.remove(piece)
            pendingPieces.remove(piece)
            rejectedPieces.add(piece)
        }
    }

    fun hasPiece(piece: Int): Boolean {
        val idx = piece - firstPiece
        if (idx < 0 || idx >= haveFlags.size) return false
        return lock.withLock { haveFlags[idx] }
    }

    /** A piece counts as finished once its bit is set. */
    fun isFinished(piece: Int): Boolean = hasPiece(piece)

    /** True when every piece of the bitmap is set. */
    fun allFinished(): Boolean = lock.withLock { haveFlags.all { it } }

    fun countHave(): Int = lock.withLock { haveFlags.count { it } }

    /** True iff every piece of [range] that lies inside this bitmap is set. */
    fun hasAllInRange(range: PieceRange): Boolean = lock.withLock {
        // Pieces of the range outside this bitmap are ignored, so a range lying wholly outside, or
        // an empty range, yields true.
        for (p in range.first..range.last) {
            val idx = p - firstPiece
            if (idx in haveFlags.indices && !haveFlags[idx]) return@withLock false
        }
        true
    }

    fun skipPiece(piece: Int): Boolean {
        return lock.withLock {
            // The skip is recorded even for a piece outside the bitmap; only an in-range set bit
            // is cleared and counted.
            skippedPieces.add(piece)
            val idx = piece - firstPiece
            if (idx in haveFlags.indices && haveFlags[idx]) {
                haveFlags[idx] = false
                changeCount++
                true
            } else {
                false
            }
        }
    }

    /**
     * Returns true only if the piece had been received while skipped; it removes the skip but does
     * not set the bit.
     */
    fun takeDeferred(piece: Int): Boolean = lock.withLock {
        skippedPieces.remove(piece)
        pendingPieces.remove(piece)
    }

    /**
     * Sets the bit of every piece in this bitmap's range for which
     * [hasPieceLocal] returns true and that is neither skipped nor rejected.
     * Returns the count of bits newly set.
     *
     * The predicate runs without the lock; the merge runs under it, so a skip
     * or rejection that raced the predicate still wins.
     */
    fun markAvailable(hasPieceLocal: (Int) -> Boolean): Int {
        // Stage 1: evaluate predicate freely (no lock held).
        val candidates = BooleanArray(haveFlags.size) { i ->
            hasPieceLocal.invoke(firstPiece + i)
        }
        // Stage 2: merge under the lock.
        return lock.withLock {
            var newlySet = 0
            for (i in candidates.indices) {
                if (!candidates[i]) continue
                val piece = firstPiece + i
                // Already-set, skipped and rejected pieces are passed over, so a skip or rejection
                // made after stage 1 still takes effect.
                if (haveFlags[i]) continue
                if (skippedPieces.contains(piece)) continue
                if (rejectedPieces.contains(piece)) continue
                haveFlags[i] = true
                newlySet++
            }
            // One tick per batch: setting 3 new bits adds 1 to changeCount, and setting none adds
            // 0.
            if (newlySet > 0) changeCount++
            newlySet
        }
    }

    companion object {
        /**
         * Reads a bitfield as the sidecar stores it (piece 0 in the high bit of the first byte, as in
         * a BitTorrent bitfield); pieces beyond its bytes, or with no bytes at all, are not present.
         */
        fun predicate(bytes: ByteArray?): (Int) -> Boolean = { piece ->
            val index = piece / 8
            bytes != null && piece >= 0 && index < bytes.size &&
                (bytes[index].toInt() and (0x80 ushr (piece % 8))) != 0
        }
    }
}

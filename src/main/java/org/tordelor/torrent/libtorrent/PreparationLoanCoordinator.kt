/*
 * Coordinates loans handed out during preparation. The coordinator routes its work through a
 * RequestThrottle built with a callback bound to its own changed method. Loan counters live on the
 * throttle and change only under the throttle's lock.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicReference
import loan.LoanHandle
import app.torrent2.SessionOwner
import permits.PermitSource

internal class PreparationLoanCoordinator(
    val handle: PermitSource,
    val pool: TorrentCache,
    val changeCallback: (Any?) -> Any?,
    callbackAdapter: (Any?, Any?) -> Any?,
) {
    companion object

    val lock = Any()

    val pending = AtomicReference<Any?>()

    /**
     * The invoker is given this instance, the class, the method name changed and its JVM signature
     * taking a Permit, so the throttle can call back into it.
     */
    val throttle: RequestThrottle = RequestThrottle(
        handle,
        ReceiverInvoker(
            1, this, PreparationLoanCoordinator::class.java, "changed",
            "changed(Lorg/tordelor/torrent/libtorrent/PreparationLoanCoordinator\$Permit;)V", 0, 12
        ),
        callbackAdapter
    )

    /**
     * It only enters and leaves the throttle lock, and it always returns null.
     */
    fun acquire(playback: SessionOwner, pieceChange: PieceChange): LoanHandle? {
        throttle.apply {
            synchronized(lock) {}
        }
        return null
    }

    fun release(loan: LoanHandle, keepAlive: Boolean) {
        throttle.apply {

            // The handle's target must be a LoanGrant, or the cast throws.
            val grant = loan.target as LoanGrant

            synchronized(lock) {

                // Выданный займ с метаданными не освобождает слот.
                if (grant.metadata != null) return

                // The active count and the released total change in the same lock hold, so code
                // under the lock sees them in step.
                activeLoanCount--
                releasedLoans += 1L

            }

        }
    }

    fun onOwnerClosed(owner: SessionOwner) {
        val reason = LoanEndReason.OwnerClosed
        throttle.apply {
            synchronized(lock) {

            }
        }
    }

    /**
     * A lease of the slot at [torrentIndex] was closed: its bytes left the pool, so the ceiling is
     * lowered toward the new target while the slot is still there.
     */
    fun releaseSlot(torrentIndex: Int) {
        synchronized(pool) {
            if (torrentIndex in pool.slots) pool.shrinkIfNeeded()
        }
    }

    /** A budget tracker's change goes through the same grant as acquire. */
    fun lend(owner: SessionOwner, change: PieceChange): LoanHandle? = acquire(owner, change)

    /** Gives a lent grant back, as release does. */
    fun settle(loan: LoanHandle, committed: Boolean) = release(loan, committed)

}

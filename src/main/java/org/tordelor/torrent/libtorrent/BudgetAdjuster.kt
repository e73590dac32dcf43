/*
 * Adjusts a torrent's byte share in whole pieces through SessionAccess and reports the result as a
 * ShareOutcome. adjustShare snaps the proposal and refuses any share below the torrent's minimum.
 * It then grows (capacity, then share limit, then claim) or shrinks (claim, then share limit, then
 * polled releases until the hold fits and the torrent is settled, or a deadline passes).
 * currentShare and heldBytes are volatile, so other threads can read them. currentShare is set
 * before the claim call in both directions.
 */
package org.tordelor.torrent.libtorrent

import access.SessionAccess
import kotlinx.coroutines.delay

/**
 * Moves the hold's share up or down in whole pieces and records the bytes actually held in
 * [heldBytes] (-1 until a share has been applied).
 */
class BudgetAdjuster(
    val session: SessionAccess,
    val pieceSize: Long,
    @Volatile var currentShare: Long,
    val headroomBytes: Long,
    val verifyTimeoutMs: Long,
    val timeSource: () -> Long,
) {
    /**
     * Set only on Grown, Kept and Shrunk; Unchanged, Refused and Abandoned leave the previous
     * value in place.
     */
    @Volatile
    var heldBytes: Long = -1L

    /** Apply [proposedBytes] (snapped down to a piece multiple). [forceBackClaim] re-runs the
     *  claim even when the share is unchanged. */
    suspend fun adjustShare(proposedBytes: Long, forceBackClaim: Boolean): ShareOutcome {
        // Example: proposed 10_000_000, headroom 1_000_000 and pieceSize 4_194_304 give 9_000_000
        // / 4_194_304 = 2 pieces, so the share is 8_388_608.
        val newShare = snapShare(proposedBytes, headroomBytes, pieceSize)
        val share = currentShare
        // A same-size share is re-applied only when forceBackClaim is set; in that case it takes
        // the shrink path below.
        if (newShare == share && !forceBackClaim) return ShareOutcome.Unchanged
        // A refusal leaves currentShare and heldBytes untouched.
        if (newShare < session.torrent.minimumShareBytes()) {
            val torrent = session.torrent
            val reason = "budget share=$newShare need=${torrent.minimumShareBytes()}"
            session.withTorrent { torrent.noteRefusal(reason) }
            return ShareOutcome.Refused
        }

        if (newShare > share) {
            // GROW: raise the capacity and the share limit first, then extend the claim.
            val torrent = session.torrent
            // Both steps must succeed: the capacity call must return true and the share-limit call
            // must return non-null. Otherwise the current hold is re-checked against the old
            // share.
            if (session.withTorrent { torrent.setBudgetCapacity(proposedBytes) } == true &&
                session.withTorrent { session.torrent.setShareLimit(newShare) } != null
            ) {
                // currentShare is recorded before growClaim, so an Abandoned return after this
                // point still leaves the new share stored.
                currentShare = newShare
                val keep = session.withTorrent { session.torrent.growClaim(session, newShare) }
                    ?: return ShareOutcome.Abandoned
                val inventory = session.inventory() ?: return ShareOutcome.Abandoned
                // Every kept piece counts as held, plus each inventory piece outside keep. With 3
                // kept pieces and 2 extra pieces, held is 5 pieces.
                val held = (keep.size.toLong() + inventory.count { it !in keep }) * pieceSize
                val claimed = maxOf(session.measureRetired().bytes, held)
                // The larger of the retired measure and the piece count must fit, and every kept
                // piece must be wanted.
                if (claimed <= newShare && session.allPiecesWanted(keep)) {
                    heldBytes = claimed
                    return ShareOutcome.Grown
                }
                return ShareOutcome.Abandoned
            }
            // The grow was not applied: keep the current hold if it still fits the old share.
            val inventory = session.inventory() ?: return ShareOutcome.Abandoned
            // Counts every inventory piece, kept or not, against the unchanged share.
            val held = inventory.count { true } * pieceSize
            if (held > share) return ShareOutcome.Abandoned
            heldBytes = held
            return ShareOutcome.Kept
        }

        // SHRINK (or a forced re-claim at the same share): trim the claim, lower the limit, then
        // release the pieces outside the kept set until the hold fits or the deadline passes.
        currentShare = newShare
        val torrent = session.torrent
        // shrinkClaim returns the set of pieces to keep; everything else in the inventory is
        // released below.
        val keep = session.withTorrent { torrent.shrinkClaim(session, newShare) } ?: return ShareOutcome.Abandoned
        val limited = session.torrent
        if (session.withTorrent { limited.setShareLimit(newShare) } == null) return ShareOutcome.Abandoned
        // The deadline is fixed once, so the polling loop lasts about verifyTimeoutMs in
        // timeSource units.
        val deadline = timeSource() + verifyTimeoutMs
        // Remembers released pieces across polls, so each piece is released at most once.
        val released = HashSet<Int>()
        while (true) {
            // Settled: every kept piece is wanted and the torrent is running, open and attached.
            val settled = runCatching {
                // Runs inside runCatching, so any exception while probing counts as not settled
                // for this poll.
                val current = session.torrent
                val wanted = session.allPiecesWanted(keep)
                var ready = false
                if (wanted && current.isRunning() && !current.closed && current.failure.get() == null) {
                    var state = session.cachedState
                    // The handle state is looked up once and cached on the session; a null lookup
                    // is retried on the next poll.
                    if (state == null) {
                        state = current.engine.handles.lookup(current.handleId)
                        if (state != null) {
                            session.cachedState = state
                        }
                    }
                    if (state != null && state.attached && !state.paused) {
                        ready = true
                    }
                }
                ready
            }.getOrDefault(false)

            val inventory = session.inventory()
            val pieces = inventory?.pieces() ?: emptyList()
            for (piece in pieces) {
                // A failed release aborts the whole shrink as Abandoned.
                if (piece !in keep && released.add(piece)) {
                    val owner = session.torrent
                    if (session.withTorrent { owner.releasePiece(piece) } == null) {
                        return ShareOutcome.Abandoned
                    }
                }
            }
            val held = if (inventory != null) {
                (keep.size.toLong() + inventory.count { it !in keep }) * pieceSize
            } else {
                // An unknown inventory forces claimed above any share, so the loop cannot succeed
                // until the inventory is readable.
                Long.MAX_VALUE
            }
            val measure = session.measureRetired()
            val claimed = maxOf(measure.bytes, held)
            // Success needs both the size check and a settled torrent; otherwise the loop polls
            // again.
            if (claimed <= newShare && settled) {
                val owner = session.torrent
                // Capacity is lowered only after the hold has actually shrunk, which is the
                // reverse of the grow order.
                if (session.withTorrent { owner.setBudgetCapacity(proposedBytes) } != true) {
                    return ShareOutcome.Abandoned
                }
                heldBytes = claimed
                return ShareOutcome.Shrunk
            }
            // At the deadline the refusal reason names the share, the measure's description (or
            // the held bytes) and the partial count.
            if (timeSource() >= deadline) {
                val detail = if (inventory == null) "inventory=unknown" else measure.description ?: "held=$claimed"
                val reason = "held share=$newShare $detail partial=${inventory?.partialCount()}"
                val owner = session.torrent
                session.withTorrent { owner.noteRefusal(reason) }
                return ShareOutcome.Refused
            }
            // Polls every 50 ms until settled or out of time.
            delay(50L)
        }
    }

    /**
     * A pieceSize of zero makes snapShare throw ArithmeticException.
     */
    companion object {
        /** Proposed bytes minus the headroom, clamped at zero and rounded down to whole pieces. */
        fun snapShare(proposedBytes: Long, headroomBytes: Long, pieceSize: Long): Long =
            maxOf(0L, proposedBytes - headroomBytes) / pieceSize * pieceSize
    }

    /**
     * One pass of the session's quota tick loop (SessionTasks) when it has no admission state: a
     * session that accepts data and has peers but whose share cannot hold one piece asks for a
     * reconfigure, posted to the session's own queue as SessionTasks' adjustBudget posts it.
     * [reason] opens the reason text when given.
     */
    fun tick(accepting: Boolean, numPeers: Int, reason: String?) {
        if (!accepting || numPeers <= 0) return
        val owner = session.owner
        val pieceBytes = owner.getPieceBytes()
        if (pieceBytes <= currentShare) return
        val text = (reason ?: "quota tick") + " share=$currentShare need=$pieceBytes"
        session.post { owner.reconfigure(text) }
    }

    /** The bytes this session's budget allows: its current share (TorrentSession's read window stays within it). */
    val ceiling: Long get() = currentShare
}

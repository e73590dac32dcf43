/*
 * Wraps a fixed receiver and a case number into a one-argument function, so session code can pass
 * bitmap lookups, set membership, piece-state checks and cache-plan updates around as Function1
 * values. The receiver is fixed at construction. invoke casts it to whatever type the chosen case
 * expects, so a case paired with the wrong receiver fails with ClassCastException only when
 * called. The cases that change cache plans or forget pieces take the session's stateLock inside
 * invoke and release it in finally, so callers do not lock for them.
 */
package org.tordelor.torrent.libtorrent

import app.background.PieceStatus
import app.cache3.BucketKind
import app.cache3.HeadTailPlan
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import app.content.gatedPieces
import org.tordelor.torrent.libtorrent.ForgetAnswer as PieceForget
import kotlin.Function1

/**
 * Связанная ссылка на функцию: [caseId] выбирает, какой член получателя
 * вызывается.
 */
class TorrentFunctionRef(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val caseId: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function1<Any?, Any?> {

    /**
     * Binds a session with arity 1 and flags 0. caseId 26 records the member name and signature as
     * diskRetryAllowed, any other value as usablePiece; invoke never reads either.
     */
    constructor(session: TorrentSession, caseId: Int) : this(
        1,
        session,
        TorrentSession::class.java,
        if (caseId == 26) "diskRetryAllowed" else "usablePiece",
        if (caseId == 26) "diskRetryAllowed(I)Z" else "usablePiece(I)Z",
        0,
        caseId,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? = when (caseId) {
        0 -> {
            val boundPlatform = this.receiver as Set<Int>
            boundPlatform.contains((p0 as Number).toInt())
        }
        1 -> {
            val receival = this.receiver as Set<Int>
            val intValue = (p0 as Number).toInt()
            receival.contains(intValue)
        }
        2 -> {
            val receivedAt = this.receiver as Set<Int>
            val intValue = (p0 as Number).toInt()
            receivedAt.contains(intValue)
        }
        3 -> {
            // Cases 3 to 7, 19 to 21, 23 and 28 differ only in caseId: each returns whether the
            // bound PieceBitmap has the given piece.
            val checksum1 = this.receiver as PieceBitmap
            val intValue = (p0 as Number).toInt()
            checksum1.hasPiece(intValue)
        }
        4 -> {
            val identifier = this.receiver as PieceBitmap
            val intValue = (p0 as Number).toInt()
            identifier.hasPiece(intValue)
        }
        5 -> {
            val cycles = this.receiver as PieceBitmap
            val intValue = (p0 as Number).toInt()
            cycles.hasPiece(intValue)
        }
        6 -> {
            val host = this.receiver as PieceBitmap
            val intValue = (p0 as Number).toInt()
            host.hasPiece(intValue)
        }
        7 -> {
            val client = this.receiver as PieceBitmap
            val intValue = (p0 as Number).toInt()
            client.hasPiece(intValue)
        }
        8 -> {
            val piece = (p0 as Number).toInt()
            val session = this.receiver as TorrentSession
            // Only a session that is not displaced and still holds a valid handle applies policy 1
            // to the piece for its own fileIndex and returns true; otherwise nothing is sent and
            // the result is false.
            if (!session.displaced && session.handle.isValid()) {
                session.diskLock.memoryPool
                    .setPiecePolicy(session.handle, piece, 1, *intArrayOf(session.fileIndex))
                true
            } else {
                false
            }
        }
        9 -> {
            // Cases 9 and 22 hand a whole PieceRange to the bitmap instead of a single index.
            val piecesRange = p0 as PieceRange
            val subList = this.receiver as PieceBitmap
            subList.hasAllInRange(piecesRange)
        }
        10 -> {
            val destination = this.receiver as TorrentSession
            val intValue = (p0 as Number).toInt()
            destination.isPieceWanted(intValue)
        }
        11 -> {
            val piece = (p0 as Number).toInt()
            val session = this.receiver as TorrentSession
            // The completion check and the clear run together under deadlineLock, so a deadline is
            // dropped only for a piece the completion bitmap already has.
            synchronized(session.deadlineLock) {
                if (session.completion.isFinished(piece)) {
                    session.resetPieceDeadline(piece)
                }
            }
            Unit
        }
        12 -> {
            // Returns whatever FileLocator.locate gives for the global piece index, unchanged.
            val globalIndex = (p0 as Number).toInt()
            val reader = this.receiver as FileLocator
            reader.locatePiece(globalIndex)
        }
        13 -> {
            val piece = (p0 as Number).toInt()
            val session = this.receiver as TorrentSession
            // stateLock is always taken before pieceMonitor.lock here; any path taking both in the
            // reverse order could deadlock with this one.
            val lock = session.stateLock
            lock.lock()
            try {
                // Every refusal yields PieceForget(3, false) without reaching forgetPiece; the
                // labelled block lets those returns leave only the synchronized block, so the
                // finally still unlocks stateLock.
                synchronized(session.pieceLock) forget@{
                    val included = session.include.invoke(piece) as Boolean
                    // A piece the session's include function still accepts, or one the rate
                    // limiter blocks, is never forgotten.
                    if (included || session.rateLimiter.isBlocked(piece)) return@forget PieceForget(3, false)

                    val gap = session.gapFilter
                    if (gap != null) {
                        if (!session.gapGate.allows(gap)) return@forget PieceForget(3, false)
                        val status = session.diskLock.memoryPool.inMemory(session.handle).status as PieceStatus
                        // The bounds test runs first, so an index outside the in-memory status
                        // bitmap is refused instead of read; a piece whose bit is clear is refused
                        // as well.
                        if (piece < 0 || piece >= status.bitfield2.size() || !status.bitfield2.get_bit(piece)) {
                            return@forget PieceForget(3, false)
                        }
                    }

                    // Защищённые, нужные прямо сейчас и закреплённые куски не забываем.
                    if (session.controlGate.isFinished) {
                        // These checks run only while controlGate is closed; when it is open, even
                        // protected, burner or pinned pieces reach forgetPiece.
                        val burner = session.burner
                        if (piece in session.protectedPieces ||
                            (burner != null && burner.contains(piece)) ||
                            session.isPinned(piece)
                        ) {
                            return@forget PieceForget(3, false)
                        }
                    }
                    val outcome = session.diskLock.memoryPool.forgetPiece(session.handle, piece)
                    // An alert listing the piece goes out only for code 0 with mode 2.
                    if (outcome.code == 0 && outcome.mode == 2) {
                        session.alertSink.tryEmit(listOf(piece))
                    }
                    // The second flag is true for modes 1 and 4 and false for every other mode,
                    // including 2.
                    PieceForget(outcome.code, outcome.mode == 4 || outcome.mode == 1)
                }
            } finally {
                lock.unlock()
            }
        }
        14 -> {
            val idx = (p0 as Number).toInt()
            val session = this.receiver as TorrentSession
            session.includesPiece(idx)
        }
        15 -> {
            val q1 = p0 as HeadTailPlan
            val session = this.receiver as TorrentSession
            val lock = session.stateLock
            lock.lock()
            try {
                // added holds plan pieces the current cacheTarget lacks, e.g. old 10..14 and new
                // 10..17 give 15, 16, 17; it must be computed before cacheTarget is replaced.
                val added = (q1.pieceIndices() - session.cacheTarget.pieceIndices()).toList()
                // requestPieces may return null; a returned batch has its ticket completed exactly
                // once, false if any step below throws and true after all succeed.
                val batch = session.requestPieces(added)
                try {
                    session.cacheTarget = q1
                    // The wanted set becomes the protected pieces plus only the newly added ones.
                    session.wantedPieces = session.protectedPieces + added
                    if (added.isNotEmpty()) {
                        val urgent = added.map { p -> PiecePriorityChange(p, BucketKind.Top) }
                        session.applyPriorities("extendHead", urgent)
                        // Дедлайн получают только добавленные куски.
                        for (p in added) {
                            // The deadline grows with distance from the head start: head at 100,
                            // a 400 ms deadline step and piece 103 give 3 × 400 = 1200 ms.
                            session.setPieceDeadline(p, (p - q1.head.first) * session.config.deadlineStepMs, null)
                        }
                    }
                } catch (e: Throwable) {
                    if (batch != null) {
                        (batch.owner as Reservation).releaser
                            .release(batch.ticket, false)
                    }
                    // The exception is rethrown after the ticket is failed, and the outer finally
                    // still releases stateLock.
                    throw e
                }
                if (batch != null) {
                    (batch.owner as Reservation).releaser
                        .release(batch.ticket, true)
                }
            } finally {
                lock.unlock()
            }
            Unit
        }
        16 -> {
            val q = p0 as HeadTailPlan
            val session = this.receiver as TorrentSession
            val lock = session.stateLock
            lock.lock()
            try {
                // dropped is taken against the old cacheTarget before the new plan replaces it,
                // and those pieces are passed to lockFiles.
                val dropped = session.cacheTarget.pieceIndices() - q.pieceIndices()
                session.cacheTarget = q
                session.lockFiles(dropped)
                // gatedPieces gets the new plan, the deadline step and the completion bitmap's
                // isFinished check; each result carries its own piece and deadlineMs.
                val gated = gatedPieces(q, session.config.deadlineStepMs, session.completion::isFinished)
                if (gated.isNotEmpty()) {
                    // This batch ticket follows the same rule as in the extend case: failed on any
                    // exception, completed with true otherwise.
                    val gbatch = session.requestPieces(gated.map { it.piece })
                    try {
                        val gepacks = gated.map {
                            PiecePriorityChange(it.piece, BucketKind.Top)
                        }
                        session.applyPriorities("shrinkPlan", gepacks)
                        for (piece in gated) {
                            session.setPieceDeadline(piece.piece, piece.deadlineMs, null)
                        }
                    } catch (e: Throwable) {
                        if (gbatch != null) {
                            (gbatch.owner as Reservation).releaser
                                .release(gbatch.ticket, false)
                        }
                        throw e
                    }
                    if (gbatch != null) {
                        (gbatch.owner as Reservation).releaser
                            .release(gbatch.ticket, true)
                    }
                }
            } finally {
                lock.unlock()
            }
            Unit
        }
        17 -> {
            val extShrink = p0 as HeadTailPlan
            val session = this.receiver as TorrentSession
            val lock = session.stateLock
            lock.lock()
            try {
                // The difference is taken against the old cacheTarget, so the assignment below
                // must stay after this call; unlike the extend case, nothing is requested and no
                // deadlines are set.
                session.wantedPieces = (
                    session.protectedPieces + (extShrink.pieceIndices() - session.cacheTarget.pieceIndices())
                )
                session.cacheTarget = extShrink
            } finally {
                lock.unlock()
            }
            Unit
        }
        18 -> {
            val q = p0 as HeadTailPlan
            val rangeBitCounter = this.receiver as RangeBitCounter
            // A second registration throws IllegalStateException and leaves the counter unchanged.
            check(rangeBitCounter.lastRange == null) {
                "цель префетча уже зарегистрирована — повторная двинула бы шкалу назад"
            }
            rangeBitCounter.lastRange = q.head
            // When head and tail are equal, the set holds a single range.
            rangeBitCounter.ranges = setOfNotNull(q.head, q.tail).toList()
            Unit
        }
        19 -> {
            val intValue = (p0 as Number).toInt()
            val numfield = this.receiver as PieceBitmap
            numfield.hasPiece(intValue)
        }
        20 -> {
            val piece = (p0 as Number).toInt()
            val pieces = this.receiver as PieceBitmap
            pieces.hasPiece(piece)
        }
        21 -> {
            val piece1 = (p0 as Number).toInt()
            val completion = this.receiver as PieceBitmap
            completion.hasPiece(piece1)
        }
        22 -> {
            val range = p0 as PieceRange
            val pt = this.receiver as PieceBitmap
            pt.hasAllInRange(range)
        }
        23 -> {
            val intValue = (p0 as Number).toInt()
            val ptGate = this.receiver as PieceBitmap
            ptGate.hasPiece(intValue)
        }
        24 -> {
            // Cases 24, 26 and 27 all call usablePiece, just as 10 and 25 both call
            // isPieceWanted3.
            val x1 = (p0 as Number).toInt()
            val session = this.receiver as TorrentSession
            session.usablePiece(x1)
        }
        25 -> {
            val piece1 = (p0 as Number).toInt()
            val piecePicker = this.receiver as TorrentSession
            piecePicker.isPieceWanted(piece1)
        }
        26 -> {
            val piece1 = (p0 as Number).toInt()
            val session = this.receiver as TorrentSession
            session.usablePiece(piece1)
        }
        27 -> {
            val x1 = (p0 as Number).toInt()
            val session = this.receiver as TorrentSession
            session.usablePiece(x1)
        }
        28 -> {
            val piece1 = (p0 as Number).toInt()
            val completion = this.receiver as PieceBitmap
            completion.hasPiece(piece1)
        }
        else -> {
            // Any caseId without its own branch, including negatives and values above 28, lands
            // here and needs a Set<Int> receiver.
            val set = this.receiver as Set<Int>
            set.contains((p0 as Number).toInt())
        }
    }

}

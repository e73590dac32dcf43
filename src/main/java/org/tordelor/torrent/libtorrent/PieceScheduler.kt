/*
 * Chooses which pieces of one torrent file, outside the given range, should get Low priority and
 * which held pieces to evict. onSeek and repeated fillRound calls drive it. Both pass through
 * applyHeldChanges, which compares the new held set with heldPieces and sends only the differences
 * to the session. withdraw switches stateRef to Withdrawn exactly once, and every later round then
 * returns early. withdraw is not synchronized, so fillRound reads the state again after steps that
 * call out. Eviction always takes pieces from the end of others, so requested pieces are given up
 * last.
 */
package org.tordelor.torrent.libtorrent

import app.content.ComposeUtils
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch
import nextepisode.formatNextEpisodeLog
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.cache3.BucketKind
import app.cache3.Eligibility
import app.cache3.Eligible
import app.cache3.FileLayout
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import app.cache3.Refused
import app.cache3.Window2

/**
 * Планировщик пьес следующего эпизода: выставляет пьесам файла приоритеты, вытесняет лишние
 * и снимает приоритеты в [withdraw]. onSeek и fillRound выполняются под synchronized(this).
 */
class PieceScheduler(
    val sessionId: Int,
    val stamp: String,
    range: PieceRange,
    layout: FileLayout,
    val context: NextEpisodeForgetter,
    requestedPieces: List<Int>,
) {
    /**
     * All piece indices from the layout's first to last piece, minus those inside range.
     */
    val pieces: ArrayList<Int>
    /** Запрошенные пьесы внутри файла, по возрастанию. */
    val wanted: List<Int>
    /** Сначала wanted, затем остальные pieces. */
    val others: ArrayList<Int>
    /**
     * Starts in Filling; the only write shown is the getAndSet in withdraw.
     */
    val stateRef = AtomicReference(PieceSchedulerState.Filling)
    /**
     * Once set it is never cleared here, so the tail-only phase of fillRound ends for good.
     */
    var fillBlocked = false
    /**
     * Milliseconds derived from System.nanoTime when the tail phase first selected pieces; null
     * until then.
     */
    var lastFillTime: Long? = null
    /** Пьесы, которым этот планировщик выставил приоритет Low. */
    var heldPieces = setOf<Int>()
    /**
     * Makes context.prefetch run at most once per scheduler.
     */
    var prefetched = false
    /**
     * Last logged "status reason" pair, which fillRound compares against to skip repeated lines.
     */
    var lastStatus: String? = null

    init {
        pieces = ArrayList(
            (layout.firstPieceIndex()..layout.lastPieceIndex())
                .filter { it !in range }
        )
        val ranged = requestedPieces
            .filter { it in layout.firstPieceIndex()..layout.lastPieceIndex() && it !in range }
            .sortedWith(naturalOrder())
        wanted = ranged
        // Example: pieces [10,11,12,13] and wanted [12] give others [12,10,11,13].
        others = ArrayList(wanted + (pieces - wanted.toSet()))
    }

    /**
     * Reverses others and keeps only pieces the bitfield has. For others [12,10,11,13] with 11, 12
     * and 13 present, the result is [13,11,12], in eviction order.
     */
    fun selectRemaining(bitfield: PieceBitfield): ArrayList<Int> = ArrayList(others.asReversed().filter { bitfield.havePiece(it) })

    fun getState(): PieceSchedulerState = stateRef.get()
    /**
     * NONE mode is enough because each lazy is used within a single call, and haveNow is fetched
     * only when a check needs it.
     */
    fun createHaveNowLazy(): Lazy<(Int) -> Boolean> = lazy(LazyThreadSafetyMode.NONE, context::haveNow)

    fun logStatus(phase: String, state: String, targetOffset: Long?, heldCount: Int, othersCount: Int, evictedCount: Int, bitfield: PieceBitfield, haveNow: Lazy<(Int) -> Boolean>) {
        val tailMissingStatus = if (wanted.isEmpty()) {
            "-"
        } else {
            // A wanted piece counts as present if either the bitfield or haveNow reports it; the
            // output looks like "2/3 tailMissing=14".
            val missing = wanted.filter { !bitfield.havePiece(it) && !haveNow.value(it) }
            buildString {
                append(wanted.size - missing.size)
                append('/')
                append(wanted.size)
                if (missing.isNotEmpty()) append(" tailMissing=").append(missing.joinToString(","))
            }
        }
        val line = formatNextEpisodeLog(phase, state, sessionId, stamp, targetOffset, heldCount, othersCount, evictedCount, tailMissingStatus)
        val session = context.session
        Platform.current().log(LogLevel.Info, "TorrentSession", "$line owner=${session.owner} infoHash=${session.infoHash}", null)
    }

    @Synchronized
    fun onSeek(bitfield: PieceBitfield, offset: Long, viewOffset: Long, pieceLength: Long) {
        if (getState() != PieceSchedulerState.Withdrawn) {
            // Before counting, keeps every seen piece at Low and drops all other held pieces to
            // Ignore.
            applyHeldChanges(pieces.filter { bitfield.seenPiece(it) }.toSet(), bitfield, force = false)
            val heldCount = pieces.filter { bitfield.havePiece(it) }.size
            // Сколько пьес (с округлением вверх) занимает сдвиг, но не больше удерживаемых.
            val advance = ((offset - viewOffset).coerceAtLeast(0L) + pieceLength - 1) / pieceLength
            // Example: offset 5000, viewOffset 1000 and pieceLength 1024 give (4000+1023)/1024 = 4
            // pieces, capped at heldCount.
            val evictCount = advance.coerceAtMost(heldCount.toLong()).toInt()
            val evicted = if (evictCount > 0) {
                // Later numbers use the count that context.evict returns, not evictCount.
                context.forget(selectRemaining(bitfield).take(evictCount))
            } else 0
            lastStatus = "held seek"
            // Reports "refused" when eviction removed every held piece.
            logStatus(if (heldCount > evicted) "held" else "refused", "seek", viewOffset, heldCount - evicted, 0, evicted, bitfield, createHaveNowLazy())
        }
    }

    /**
     * Один прогон приоритизации: вытесняет лишние пьесы, подбирает пьесы для заполнения
     * и выставляет им приоритеты. Возвращает null, если планировщик снят или неактивен.
     */
    @Synchronized
    internal fun fillRound(
        decision: Eligibility,
        qos: Window2,
        evictionNeeded: Int,
        isLoan: Boolean,
        bitfield: PieceBitfield,
        pieceLength: Long,
    ): FillRoundReport? {
        if (getState() == PieceSchedulerState.Withdrawn) return null
        // Skips the round while a withdraw is still releasing priorities or while the context is
        // inactive.
        if (context.session.pendingWithdrawals.get() != 0 || !context.isActive()) return null
        val sumallTarget = qos.layout.pieceLengthBytes.toLong()
        val heldBefore = pieces.filter(bitfield::havePiece)
        // Bytes already occupied, counting one target piece length for each piece with any data.
        val firstMissingDelta = (pieces.count(bitfield::hasAnyPiece)) * sumallTarget
        val total = qos.reserve
        val startupReserve = maxOf(total.minBytes, total.baseBytes, total.pieceCount * sumallTarget)
        // Example: piece length 100 and three occupied pieces give 300. With capacity 1000,
        // headroom 200, reservedBytes 600 and startupReserve 400, the free room is
        // 1000-200-max(600,100)=200, so the shortfall is 100.
        val startupShortfallUs = firstMissingDelta - (qos.limitBytes - qos.reserve.headroom - maxOf(ComposeUtils.reservedBytes(qos, evictionNeeded), startupReserve - firstMissingDelta))
        // Rounds the shortfall up to whole pieces; a negative shortfall becomes zero, and 100 from
        // the example gives 1.
        val maxEvictionNeeded = (startupShortfallUs.coerceAtLeast(0L) + sumallTarget - 1) / sumallTarget
        val evictionTarget = maxEvictionNeeded.coerceAtMost(heldBefore.size.toLong()).toInt()
        val evictedCount = if (evictionTarget > 0) context.forget(selectRemaining(bitfield).take(evictionTarget)) else 0
        // withdraw may have run while evict was in progress, so the state is checked again.
        if (getState() == PieceSchedulerState.Withdrawn) return null
        val eligible = decision as? Eligible
        // Any round that had to evict skips filling.
        val filling = getState() == PieceSchedulerState.Filling && !isLoan && eligible != null && evictionTarget == 0
        // Бюджет заполнения в пьесах до позиции из eligible.
        val fillBudget = if (filling) {
            ((checkNotNull(eligible).freeBytes - pieceLength).coerceAtLeast(0L) / sumallTarget).toInt()
        } else 0
        // Seen pieces stay held whatever the budget.
        val seen = pieces.filter(bitfield::seenPiece)
        val haveNow = createHaveNowLazy()
        // While the tail phase is active, only wanted pieces are picked.
        val lowActive = if (filling && !fillBlocked && wanted.isNotEmpty()) {
            val started = lastFillTime
            // Elapsed stays 0 until the first tail selection, so the 30 s limit counts from that
            // moment.
            val elapsed = if (started == null) 0L else System.nanoTime() / 1_000_000 - started
            // Хвост заполняется не дольше 30 с и только пока в нём есть недостающие пьесы.
            if (elapsed >= 30_000 || wanted.all { bitfield.seenPiece(it) || bitfield.havePiece(it) || haveNow.value(it) }) {
                fillBlocked = true
            }
            !fillBlocked
        } else false
        // Walks others in order, wanted pieces first, skips pieces already present, and stops at
        // fillBudget. Example: eligible offset 1000, pieceLength 100 and piece length 100 give a
        // budget of 9; a budget of 0 yields an empty set.
        val lowPieces = others
            .asSequence()
            .filter { !lowActive || it in wanted }
            .filter { !bitfield.havePiece(it) && !haveNow.value(it) }
            .take(fillBudget)
            .toSet()
        if (lowActive && lowPieces.isNotEmpty() && lastFillTime == null) lastFillTime = System.nanoTime() / 1_000_000
        if (filling && !prefetched && lowPieces.isNotEmpty()) {
            context.prefetch()
            prefetched = true
        }
        // Pieces that leave the held set get Ignore unless they are already downloaded.
        applyHeldChanges(seen.toSet() + lowPieces, bitfield, force = false)
        if (getState() == PieceSchedulerState.Withdrawn) return null
        val status = if (filling) {
            if (lowPieces.isEmpty()) "filled" else "filling"
        } else if (heldBefore.size - evictedCount > 0) "held" else "refused"
        // The first matching reason wins: finishing, loan, eviction, the refusal reason, otherwise
        // "-".
        val reason = if (getState() == PieceSchedulerState.Finishing) "finish" else if (isLoan) "loan" else if (evictedCount > 0) "evicted" else if (decision is Refused) decision.reason.name else "-"
        val logState = "$status $reason"
        // Повторный статус не логируется, кроме раундов с вытеснением.
        if (logState != lastStatus || evictedCount > 0) {
            lastStatus = logState
            logStatus(status, reason, eligible?.freeBytes, heldBefore.size - evictedCount, lowPieces.size, evictedCount, bitfield, haveNow)
        }
        val cause = if (isLoan) "loan" else if (evictionTarget > 0) "evicted" else if (decision is Refused) decision.reason.name else "eligible"
        // Without an Eligible decision, the ready offset comes from ComposeUtils.playbackOffset.
        val readyAtMs = eligible?.freeBytes ?: ComposeUtils.playbackOffset(qos, evictionNeeded)
        // eager is empty once the scheduler has left Filling.
        val eager = if (getState() == PieceSchedulerState.Filling) seen.toSet() + lowPieces else emptySet()
        return FillRoundReport(
            droppedPieces = lowPieces.size,
            trigger = cause,
            window = (readyAtMs - pieceLength),
            eager = eager,
        )
    }

    fun withdraw(reason: String, onResolved: () -> Unit) {
        // getAndSet lets only the first call go on; later calls return without invoking
        // onResolved.
        if (stateRef.getAndSet(PieceSchedulerState.Withdrawn) == PieceSchedulerState.Withdrawn) return
        // force=true is required because the state is already Withdrawn; every held piece not yet
        // downloaded is set to Ignore.
        val release = { bitfield: PieceBitfield ->
            applyHeldChanges(emptySet(), bitfield, force = true)
            logStatus("withdrawn", reason, null, 0, 0, 0, bitfield, createHaveNowLazy())
            onResolved()
        }
        val context = context
        val session = context.session
        // Incremented before launch so that fillRound sees the pending withdrawal at once;
        // invokeOnCompletion decrements it however the job ends.
        session.pendingWithdrawals.incrementAndGet()
        session.scope.launch { session.withBitfield(context, release) }
            .invokeOnCompletion { session.pendingWithdrawals.decrementAndGet() }
    }

    /**
     * Новым пьесам из [held] ставит Low, снятым и ещё не скачанным — Ignore.
     * force = true применяет изменения и после withdraw.
     */
    fun applyHeldChanges(held: Set<Int>, bitfield: PieceBitfield, force: Boolean) {
        if (force || getState() != PieceSchedulerState.Withdrawn) {
            // Example: heldPieces {1,2}, held {2,3} and piece 1 downloaded give only [3 Low].
            val updates = (held - heldPieces).map { PiecePriorityChange(it, BucketKind.Low) } +
                (heldPieces - held)
                    .filter { !bitfield.havePiece(it) }
                    .map { PiecePriorityChange(it, BucketKind.Ignore) }
            if (updates.isNotEmpty()) {
                val session = context.session
                // prepareForPriorityUpdate always runs before the changes are queued under the
                // "nextEpisode" key.
                session.prepareForPriorityUpdate()
                session.setPendingPriorities("nextEpisode", updates)
            }
            // Replaced even when no updates were sent, so the next comparison starts from this
            // set.
            heldPieces = held
        }
    }

    private companion object
}

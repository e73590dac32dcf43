/*
 * Forgets torrent pieces and later punches their bytes out of storage, in two passes.
 * schedulePieces walks resumed and caller-supplied pieces, sets each one to the Ignore priority
 * and asks the torrent to forget it. It sorts the outcomes into ForgettingInfo lists, and
 * forgotten pieces with a punchable answer land in cachedPieces. computeActions then checks each
 * cached target against a piece snapshot and calls HolePuncher.punch, reporting in Settling.
 * markPiecesUpdated, run under seekLock, bumps a generation that both passes compare against, so a
 * piece marked after a pass read it is left alone.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.torrent_handle
import punch.PieceSnapshot
import app.background.TorrentHandle
import tvdetails.TorrentContext

class PieceManager(
    private val torrentContext: TorrentContext,
    private val bitmap: PieceBitmap,
    private val forgotten: PieceSelection2,
    private val pieceLoader: (Int) -> PunchTarget?,
    private val volume: HolePunchProbe,
    private val seekLock: ReentrantLock,
    private val stateLock: Any,
    private val isStopped: () -> Boolean,
    private val clock: () -> Long,
    private val isBlocked: (Int) -> Boolean,
    private val onPieceReady: (Int) -> Unit,
) {
    /**
     * Elapsed clock() ticks of the last buildSnapshot; through snapshotValidSpan it sets how long
     * a snapshot stays valid.
     */
    private var scanDurationNanos = 0L

    private val cacheLock = Any()
    /**
     * Forgotten pieces awaiting a punch, keyed by piece, with a null target when pieceLoader has
     * none; guarded by cacheLock. It is seeded from forgotten.pendingPieces in ascending order,
     * and LinkedHashMap keeps insertion order, so computeActions visits seeded pieces lowest first
     * and later additions after them.
     */
    private val cachedPieces: LinkedHashMap<Int, PunchTarget?> =
        LinkedHashMap<Int, PunchTarget?>().apply {
            val pieces = synchronized(forgotten) { forgotten.pendingPieces.toSet() }
            pieces.sorted().forEach { piece -> put(piece, pieceLoader(piece)) }
        }

    /**
     * Guards the private piece sets below together with generation and lastUpdateVersions; no
     * other lock is ever taken while it is held.
     */
    private val queueLock = Any()
    val pendingPieces = HashSet<Int>()
    /**
     * Pieces marked since the last snapshot build began; buildSnapshot empties it, and
     * computeActions leaves these pieces cached as -2.
     */
    private val requestedPieces = HashSet<Int>()
    /**
     * Pieces whose priority was restored with armed set; the next schedulePieces call retries them
     * first, and markPiecesUpdated drops them.
     */
    private val resumedPieces = LinkedHashSet<Int>()
    /**
     * Filled by markPiecesUpdated and cleared per piece once processPiece skips it; a piece still
     * here is not reported as unhooked.
     */
    private val waitingPieces = HashSet<Int>()
    /**
     * Pieces skipped while sequential was on; computeActions reports one as unhooked when it turns
     * out not to need a punch and is not waiting.
     */
    private val sequentialPieces = HashSet<Int>()
    /**
     * Bumped once per non-empty markPiecesUpdated call; processPiece reads it before its work so
     * that later marks can be detected.
     */
    private var generation = 0L
    @Volatile var sequential = false

    /**
     * Maps a piece to the generation of its last mark; a piece that was never marked counts as 0.
     */
    private val lastUpdateVersions = HashMap<Int, Long>()
    /**
     * Sticky outcome: once set, schedulePieces returns it at once without touching any piece.
     */
    @Volatile private var completionState: CompletionState? = null

    /**
     * Fixes lock order: this monitor comes before seekLock, because both passes take seekLock
     * while holding it, and entering the monitor with seekLock already held could deadlock against
     * them.
     */
    private fun checkNotHoldingSeekLock() = check(!seekLock.isHeldByCurrentThread) {
        "монитор забывателя из-под seekLock: пара с settle (#326)"
    }

    fun removeCachedPieces(pieces: Collection<Int>) {
        synchronized(cacheLock) { pieces.forEach(cachedPieces::remove) }
    }


    /**
     * Both public passes go through here, so schedulePieces and computeActions never overlap.
     */
    private inline fun <T> runLocked(crossinline block: () -> T): T {
        checkNotHoldingSeekLock()
        return synchronized(this) { block() }
    }

    fun schedulePieces(
        pieces: List<Int>,
        stillWantedOperator: (Int) -> Boolean,
        pieceRemovedProgress3: (Int) -> Boolean
    ): ForgettingInfo = runLocked {
        val forgottenPieces = arrayListOf<Int>()
        val pendingList = arrayListOf<Int>()
        val busyPieces = arrayListOf<Int>()
        val priorityNotAppliedPieces = arrayListOf<Int>()
        val inUsePieces = arrayListOf<Int>()

        completionState?.let {
            return@runLocked ForgettingInfo(forgottenPieces, pendingList, busyPieces, priorityNotAppliedPieces, inUsePieces, it)
        }

        // A copy lets the set change during processing; processPiece removes each piece again
        // before acting on it.
        val resumed = synchronized(queueLock) {
            resumedPieces.toList()
        }
        // Membership separates caller-supplied pieces from pieces present only because they were
        // resumed.
        val low = HashSet(pieces)
        // Resumed pieces go first, and distinct keeps a piece found in both to one visit; resumed
        // [7] with pieces [3, 7] gives [7, 3].
        val candidates = (resumed + pieces).distinct()
        if (candidates.isEmpty()) {
            return@runLocked ForgettingInfo(forgottenPieces, pendingList, busyPieces, priorityNotAppliedPieces, inUsePieces, null)
        }

        val status = with(torrentContext) {
            handle.status(TorrentHandle.emptyStatusFlags)
        }
        // The native status object is freed in finally, so an exception from the query does not
        // leak it.
        val seeding = try {
            status.getIs_seeding()
        } finally {
            status.delete()
        }
        // A seeding torrent has nothing left to forget, so Seed is stored and every later call
        // ends early too.
        if (seeding) {
            completionState = CompletionState.Seed
            return@runLocked ForgettingInfo(forgottenPieces, pendingList, busyPieces, priorityNotAppliedPieces, inUsePieces, CompletionState.Seed)
        }

        var result: CompletionState? = null
        for (piece in candidates) {
            // The caller's predicate can veto a piece before any lock is taken or any priority
            // changes.
            if (!pieceRemovedProgress3(piece)) continue
            val onlyResumed = piece !in low
            val pieceStatus = processPiece(
                piece = piece,
                onlyResumed = onlyResumed,
                stillWantedOperator = stillWantedOperator,
                forgottenPieces = forgottenPieces,
                pendingList = pendingList,
                busyPieces = busyPieces,
                priorityNotAppliedPieces = priorityNotAppliedPieces,
                inUsePieces = inUsePieces
            )
            // The first piece that yields a state stops the loop; the remaining candidates stay
            // untouched, and completionState short-circuits every later call.
            if (pieceStatus != null) {
                result = pieceStatus
                completionState = pieceStatus
                break
            }
        }

        // settleAction runs once per call, and only when at least one piece was forgotten.
        if (forgottenPieces.isNotEmpty()) {
            torrentContext.settleAction()
        }

        ForgettingInfo(forgottenPieces, pendingList, busyPieces, priorityNotAppliedPieces, inUsePieces, result)
    }

    /**
     * Moves one piece to Ignore and asks the torrent to forget it, returning a state only when the
     * whole pass must stop. seekLock is taken in two short sections, and the libtorrent priority
     * is read between them outside the lock. Reading the generation first lets the second section
     * see whether markPiecesUpdated touched the piece meanwhile. Every branch that gives up
     * restores the earlier priority through updatePiecePriority.
     */
    private fun processPiece(
        piece: Int,
        onlyResumed: Boolean,
        stillWantedOperator: (Int) -> Boolean,
        forgottenPieces: ArrayList<Int>,
        pendingList: ArrayList<Int>,
        busyPieces: ArrayList<Int>,
        priorityNotAppliedPieces: ArrayList<Int>,
        inUsePieces: ArrayList<Int>
    ): CompletionState? {
        if (isStopped()) return CompletionState.Gone


        val generationBefore = seekLock.withLock {
            val resumeNow = synchronized(queueLock) { resumedPieces.remove(piece) }
            // A resumed-only piece that has already left resumedPieces is not processed a second
            // time.
            if (onlyResumed && !resumeNow) return null
            synchronized(queueLock) { generation }
        }

        val priorityBefore = torrentContext.handle.piece_priority_ex(piece)

        // epoch is the Boolean from bitmap.skipPiece, later passed to updatePiecePriority as
        // skipped.
        val epoch = seekLock.withLock {
            if (isStopped()) return CompletionState.Gone
            if (isBlocked(piece)) {
                inUsePieces += piece
                return null
            }
            if (onlyResumed && !stillWantedOperator(piece)) return null
            // Example: generation was 4 when read; a mark in between raises it to 5 and stamps the
            // piece with 5, and since 5 > 4 the piece goes to priorityNotAppliedPieces.
            if (isUpdatedSince(piece, generationBefore)) {
                priorityNotAppliedPieces += piece
                return null
            }
            val e = bitmap.skipPiece(piece)
            synchronized(queueLock) {
                waitingPieces.remove(piece)
                if (sequential) sequentialPieces.add(piece) else sequentialPieces.remove(piece)
            }
            torrentContext.pieceCallback(piece, BucketKind.Ignore.priority)
            e
        }

        // Reading the priority again shows whether the Ignore request took effect; if it did not,
        // the old priority is put back and the piece is reported.
        val priorityAfter = torrentContext.handle.piece_priority_ex(piece)

        if (priorityAfter.toInt() != BucketKind.Ignore.priority) {
            priorityNotAppliedPieces += piece
            updatePiecePriority(piece, epoch, priorityBefore.toInt(), generationBefore, armed = false)
            return null
        }

        val dao = torrentContext.cacheDao
        // The cacheDao monitor serializes forget calls. When the context's forgetPiece is set it
        // replaces the native call, and a native result is always treated as punchable.
        val answer = synchronized(dao) {
            try {
                torrentContext.forgetPiece?.invoke(piece)
                    ?: ForgetAnswer(libtorrent_ext.forgetPiece(torrentContext.handle, piece), true)
            } catch (e: Throwable) {
                // On any throw, takeDeferred is called on the dao's bitmap for the piece before
                // the error propagates.
                dao.bitmap.takeDeferred(piece)
                throw e
            }
        }
        // Every non-zero code restores the earlier priority except 5, which passes null so nothing
        // is written back; code 3 also re-arms the piece into resumedPieces for the next call.
        when (answer.code) {
            0 -> {
                bitmap.markRejected(piece)
                forgotten.addPiece(piece)
                // Only a punchable answer gives computeActions a new target to punch.
                if (answer.punchable) synchronized(cacheLock) { cachedPieces[piece] = pieceLoader(piece) }
                forgottenPieces += piece
                return null
            }
            5 -> {
                updatePiecePriority(piece, epoch, null, generationBefore, armed = false)
                return CompletionState.Gone
            }
            1 -> {
                updatePiecePriority(piece, epoch, priorityBefore.toInt(), generationBefore, armed = false)
                pendingList += piece
                pendingPieces.add(piece)
                return null
            }
            2 -> {
                updatePiecePriority(piece, epoch, priorityBefore.toInt(), generationBefore, armed = false)
                return CompletionState.Seed
            }
            3 -> {
                updatePiecePriority(piece, epoch, priorityBefore.toInt(), generationBefore, armed = true)
                busyPieces += piece
                return null
            }
            else -> {
                updatePiecePriority(piece, epoch, priorityBefore.toInt(), generationBefore, armed = false)
                return CompletionState.BadPiece
            }
        }
    }

    /**
     * Sums the byte lengths of cached targets still awaiting a punch; null targets count as 0.
     */
    fun freedBytes(): Long =
        synchronized(cacheLock) { cachedPieces.values.sumOf { it?.window?.lengthBytes ?: 0L } }

    /**
     * Must run under seekLock so it cannot interleave with either seekLock section of
     * processPiece. One call bumps generation once and stamps every listed piece with the new
     * value; for example, generation 4 and pieces [2, 9] leave both stamped 5. An empty list
     * returns without a bump.
     */
    fun markPiecesUpdated(pieces: List<Int>) {
        check(seekLock.isHeldByCurrentThread) {
            "крючок без seekLock: метка и пост разойдутся (#315)"
        }
        if (pieces.isEmpty()) return
        synchronized(queueLock) {
            resumedPieces.removeAll(pieces.toSet())
            requestedPieces.addAll(pieces)
            waitingPieces.addAll(pieces)
            generation++
            for (piece in pieces) lastUpdateVersions[piece] = generation
        }
    }

    /**
     * True only if the piece was marked after the given generation; unmarked pieces read as 0 and
     * never count.
     */
    private fun isUpdatedSince(piece: Int, since: Long): Boolean {
        return synchronized(queueLock) { (lastUpdateVersions[piece] ?: 0L) > since }
    }

    /**
     * Writes the old priority back under seekLock unless the torrent stopped or the piece was
     * marked after generationBefore, so a newer mark wins; armed then re-queues the piece. The
     * deferred flag is always taken from bitmap. If skipped is true, the piece is set back in
     * bitmap and onPieceReady fires when setPiece returns true; otherwise a deferred punch becomes
     * an eviction from the cache dao.
     */
    private fun updatePiecePriority(piece: Int, skipped: Boolean, priority: Int?, generationBefore: Long, armed: Boolean) {
        if (priority != null) {
            seekLock.withLock {
                if (!isStopped() && !isUpdatedSince(piece, generationBefore)) {
                    torrentContext.pieceCallback(piece, priority)
                    if (armed) synchronized(queueLock) { resumedPieces.add(piece) }
                }
            }
        }
        val wantPunch = bitmap.takeDeferred(piece)
        when {
            skipped -> if (bitmap.setPiece(piece)) onPieceReady(piece)
            wantPunch -> torrentContext.cacheDao.evict(piece)
        }
    }

    /**
     * Punches cached forgotten pieces, and only while sequential is on. seekLock and stateLock are
     * held across each final check and its punch, so the piece cannot change in between. A
     * PieceSnapshot is reused while fresh and rebuilt when stale, and a piece found stale twice
     * stops the pass with deadline set. Any punch error other than the accepted one clears the
     * whole cache and records a failure on volume.
     */
    fun computeActions(): Settling = runLocked {
        var freedBytes = 0L
        var snapshots = 0
        var snapshotDurationMs = 0L
        var deadline = false
        val forgottenPieces = arrayListOf<Int>()
        val reclaimedPieces = arrayListOf<Int>()
        val skippedPieces = arrayListOf<Int>()
        val busyPieces = arrayListOf<Int>()
        val inUsePieces = arrayListOf<Int>()
        val unhookedPieces = arrayListOf<Int>()
        val notHadPieces = arrayListOf<Int>()
        val blockedPieces = arrayListOf<Int>()

        val cached = synchronized(cacheLock) { cachedPieces.entries.map { it.key to it.value } }
        // An empty cache returns with every counter at zero.
        if (cached.isEmpty()) return@runLocked Settling(freedBytes, forgottenPieces, reclaimedPieces, skippedPieces, null, false, busyPieces, inUsePieces, unhookedPieces, notHadPieces, snapshots, snapshotDurationMs, false, deadline, blockedPieces)

        // With sequential off, the same empty result comes back with only the flag after the
        // timing counters set.
        if (!sequential) return@runLocked Settling(freedBytes, forgottenPieces, reclaimedPieces, skippedPieces, null, false, busyPieces, inUsePieces, unhookedPieces, notHadPieces, snapshots, snapshotDurationMs, true, deadline, blockedPieces)

        // Pieces the filter still wants are not punched; they are reported as skipped and trigger
        // one settleAction at the end.
        val wanted = torrentContext.filterFactory()

        var resumeAllowed: Boolean? = null

        var snap: PieceSnapshot? = null
        var snapDate = 0L

        rows@ for ((piece, target) in cached) {
            if (wanted(piece)) {
                skippedPieces += piece
                continue
            }
            // A piece without a target is dropped from the cache and not reported.
            if (target == null) {
                synchronized(cacheLock) { cachedPieces.remove(piece) }
                continue
            }

            // Counts how many times this piece has met a stale snapshot.
            var staleStreak = 0
            m@ while (true) {
                // The snapshot is reused while clock() minus its build time stays within
                // snapshotValidSpan of the last scan duration.
                val current = snap?.takeIf {
                    clock() - snapDate <= snapshotValidSpan(scanDurationNanos)
                } ?: run {
                    snapDate = clock()
                    val built = buildSnapshot()
                    snapshots++
                    snapshotDurationMs += scanDurationNanos
                    snap = built
                    built
                }

                // A piece still in libtorrent's download queue stays cached for a later pass.
                if (piece in current.queued) {
                    busyPieces += piece
                    continue@rows
                }

                // Asked at most once per pass, and only after some piece gets past the queue
                // check.
                if (resumeAllowed == null) resumeAllowed = torrentContext.resumeAllowed()
                // A false answer makes punching unsafe for the whole volume, so the cache is
                // dropped and the pass ends.
                if (resumeAllowed == false) {
                    volume.cached = Broken("resume на томе ${volume.dir.absolutePath} не сбрасывается на носитель: пробивать небезопасно")
                    synchronized(cacheLock) { cachedPieces.clear() }
                    return@runLocked Settling(freedBytes, forgottenPieces, reclaimedPieces, skippedPieces, null, true, busyPieces, inUsePieces, unhookedPieces, notHadPieces, snapshots, snapshotDurationMs, false, deadline, blockedPieces)
                }

                // Negative codes are local verdicts; any other value is the result of the punch itself.
                val push = seekLock.withLock {
                    synchronized(stateLock) {
                        when {
                            isStopped() -> null
                            // Each check is repeated under the locks, because the cache, the clock
                            // and the requested marks may have changed since the snapshot was
                            // read.
                            !synchronized(cacheLock) { cachedPieces.containsKey(piece) } -> -5
                            clock() - snapDate > snapshotValidSpan(scanDurationNanos) -> -4
                            synchronized(queueLock) { piece in requestedPieces } -> -2
                            piece !in current.priorities.indices || piece !in current.have.indices -> -3
                            current.priorities[piece] != BucketKind.Ignore.priority ||
                                    current.have[piece] -> -1
                            else -> HolePunch.punchHole(
                                target.window.offsetBytes, target.window.lengthBytes, target.filePath
                            )
                        }
                    }
                }

                when {
                    push == null -> break@rows
                    push == -4 -> {
                        // The first stale hit raises staleStreak to 1 and rebuilds the snapshot;
                        // on the second, 1 == 1 holds, so deadline is set and the whole pass
                        // stops.
                        if (staleStreak++ == 1) { deadline = true; break@rows }
                        snap = null
                        continue@m
                    }
                    // The piece has left the cache since the copy was taken, so there is nothing
                    // to report.
                    push == -5 -> continue@rows
                    // The piece was marked after the snapshot build began, so it stays cached for
                    // a later pass.
                    push == -2 -> inUsePieces += piece
                    push == -3 -> notHadPieces += piece
                    // The piece no longer needs a punch, because its priority is not Ignore or it
                    // is already had, so it is dropped from the cache.
                    push == -1 -> {
                        synchronized(cacheLock) { cachedPieces.remove(piece) }
                        reclaimedPieces += piece
                        val dropped = synchronized(queueLock) {
                            val d = piece in sequentialPieces && piece !in waitingPieces
                            sequentialPieces.remove(piece)
                            d
                        }
                        if (dropped) unhookedPieces += piece
                    }
                    push == 0 -> {
                        synchronized(cacheLock) { cachedPieces.remove(piece) }
                        forgottenPieces += piece
                        freedBytes += target.window.lengthBytes
                    }
                    // For a target that is not playing, push 2 falls through to the else branch
                    // and is reported as blocked. For a playing target the right side is null, so
                    // every remaining code, 2 included, counts as a failure.
                    push != (if (target.isPrimary) null else 2) -> {
                        volume.cached = Broken(
                            "пробивка на томе ${volume.dir.absolutePath} отказала после успешной пробы: errno=$push"
                        )
                        synchronized(cacheLock) { cachedPieces.clear() }
                        return@runLocked Settling(freedBytes, forgottenPieces, reclaimedPieces, skippedPieces, push, false, busyPieces, inUsePieces, unhookedPieces, notHadPieces, snapshots, snapshotDurationMs, false, deadline, blockedPieces)
                    }
                    else -> {
                        synchronized(cacheLock) { cachedPieces.remove(piece) }
                        blockedPieces += piece
                    }
                }
                break@m
            }
        }

        // Runs once per pass, and only when some cached piece was still wanted.
        if (skippedPieces.isNotEmpty()) torrentContext.settleAction()

        Settling(freedBytes, forgottenPieces, reclaimedPieces, skippedPieces, null, false, busyPieces, inUsePieces, unhookedPieces, notHadPieces, snapshots, snapshotDurationMs, false, deadline, blockedPieces)
    }

    /**
     * Ten times the last scan time, held to the range 100..8000; for example, 5 gives 100, 300
     * gives 3000 and 2000 gives 8000.
     */
    private fun snapshotValidSpan(pollSpan: Long) =
        (10 * pollSpan).coerceIn(100L, 8000L)

    /**
     * Clears requestedPieces first, so marks made during or after the build show up as -2 against
     * this snapshot. It then copies priorities, the have bitfield and the queued piece indexes
     * into plain collections, deleting each native object once it is copied.
     */
    private fun buildSnapshot(): PieceSnapshot {
        seekLock.withLock { synchronized(queueLock) { requestedPieces.clear() } }

        val start = clock()
        val handle = torrentContext.handle
        val priorityEx = handle.get_piece_priorities_ex()
        val priorities = IntArray(priorityEx.size) { priorityEx[it].toInt() }
        priorityEx.delete()
        val status = handle.status(torrent_handle.query_pieces)
        val possesion = status.get_pieces()
        val have = BooleanArray(possesion.size()) { possesion.get_bit(it) }
        possesion.delete()
        status.delete()
        val queue = handle.get_download_queue()
        val queued = HashSet<Int>()
        for (i in 0 until queue.size) queued.add(queue[i].getPiece_index())
        queue.delete()
        val snap = PieceSnapshot(priorities, have, queued)
        // The validity window of the next snapshot is derived from this duration.
        scanDurationNanos = clock() - start
        return snap
    }
}

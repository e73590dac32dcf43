/*
 * Tracks the byte windows of stream readers against a shared torrent cache and publishes their
 * total to the session's cache entry. Readers are registered by reserve. Each recalculation
 * shrinks their windows to fit free capacity and the window budget, drops finished readers and
 * publishes the sum, all while holding the cache as a monitor. Closing marks the ledger and every
 * reader closed and recalculates. Then, outside the lock, it asks a pending request's limiter to
 * lower the charged quota before notifying onIdle.
 */
package app.cache3

import budget.BudgetEnvironment
import org.tordelor.torrent.libtorrent.PieceTerm
import org.tordelor.torrent.libtorrent.PieceChange
import org.tordelor.torrent.libtorrent.TorrentCache

/**
 * Ledger of the byte reservations every [StreamReader] holds against the
 * cache. All state is guarded by [lock], the cache itself.
 *
 * Recalculation bounds each reader's window by the free capacity, the
 * window budget from [environment] and what every other reader holds.
 * [onIdle] is called after closing when the published allocation grew.
 */
class CacheBudget internal constructor(
    lock: TorrentCache,
    internal val environment: BudgetEnvironment,
    internal val onIdle: () -> Unit,
) {
    /**
     * The cache object serves only as the monitor for every synchronized block in this class.
     */
    internal val lock: Any = lock

    /**
     * mutableSetOf keeps insertion order, so the window loop visits readers in the order they were
     * reserved.
     */
    internal val reservations = mutableSetOf<StreamReader>()

    /** Number of recalculations so far. */
    internal var tickCount = 0L

    /** Last published allocation. */
    internal var allocatedBytes = 0L

    /** Once set, new readers are created closed and are not tracked. */
    internal var closed = false

    /**
     * Recomputes every reader's window, drops finished readers and publishes
     * the new total to the entry. Returns whether the allocation grew.
     */
    internal fun recalculate(): Boolean {
        val beforeBytes = allocatedBytes
        tickCount += 1

        val m = environment
        val cache = m.entryCache
        val entry = m.entry
        val sessionIndex = m.sessionIndex
        // S is the free capacity, floored at zero so that an over-reserved cache leaves readers no
        // room rather than a negative amount.
        var S = (m.capacityBytes() - m.reservedBytes().toLong()).coerceAtLeast(0L)

        var W = m.windowBytes().toLong().coerceAtLeast(0L)
        // Windows are kept only while the ledger is open, the entry is the single slot at
        // sessionIndex, the environment is ahead of its window and the budget is positive;
        // otherwise every window drops to zero.
        val lowerAllowed = !closed && reservations.isNotEmpty() &&
            cache.slots[sessionIndex] === entry &&
            cache.slots.size == 1 &&
            m.aheadOfWindow() &&
            W > 0

        // Windows are reassigned inside this loop, so a reader visited later sees the already
        // reduced windows of earlier readers in winSum.
        for (active in reservations) {
            val other = reservations.filter { it !== active }
            val winSum = other.sumOf { maxOf(it.windowBytes, it.effectiveCap()) }
            val resBelow = other.sumOf { maxOf(it.windowBytes, it.effectiveCap()) - it.readHeldValue() }

            val floorV = active.readHeldValue()
            // The cap at Long.MAX_VALUE minus the floor keeps ceilV from overflowing. Example: W
            // is 50, and another reader has window 30, cap 20 and holds 10, so resBelow is 20; if
            // the active reader holds 5, cushion is 30 and ceilV is 35.
            val cushion = (W - resBelow).coerceAtLeast(0L).coerceAtMost(Long.MAX_VALUE - floorV)
            val ceilV = floorV + cushion
            active.windowBytes = if (lowerAllowed && !active.closed) {
                val V = (S - winSum).coerceAtLeast(0L)
                // The window can only shrink here: continuing the example with S at 100, V is 70,
                // so a current window of 40 becomes 35.
                V.coerceAtMost(ceilV).coerceAtMost(active.windowBytes)
            } else {
                0L
            }
        }
        // A closed reader stays listed while it is pending or still holds bytes.
        reservations.removeAll { it.closed && !it.pendingAdjust && it.readHeldValue() == 0L }
        allocatedBytes = reservations.sumOf { maxOf(it.windowBytes, it.effectiveCap()) }
        // Publishing happens only while the entry still occupies its slot, and version is bumped
        // only when the published value changes.
        if (cache.slots[sessionIndex] === entry) {
            if (entry.lastPosition != allocatedBytes) cache.version += 1
            entry.lastPosition = allocatedBytes
            // checkNotNull throws IllegalStateException when the cache has no lowest estimate.
            if (cache.ceiling < checkNotNull(cache.lowestEstimate()).toLong()) cache.refreshCeiling() else cache.shrinkIfNeeded()
        }
        return allocatedBytes > beforeBytes
    }

    /**
     * Registers a new reader. Once the ledger is closed the reader starts
     * closed and is not tracked.
     */
    fun reserve(used: () -> Long?): StreamReader = synchronized(lock) {
        StreamReader(this, used).also {
            if (closed) it.closed = true
            else reservations.add(it)
        }
    }

    /** Total the readers would hold, with [active] counted at no less than [hypothetical]. */
    internal fun projectedBytes(active: StreamReader?, hypothetical: Long): Long =
        reservations.sumOf { other ->
            if (other === active) hypothetical.coerceAtLeast(other.effectiveCap())
            else if (other.closed) other.effectiveCap()
            else other.windowBytes.coerceAtLeast(other.effectiveCap())
        }

    /**
     * Sums what the readers currently hold, under the same lock that guards the ledger.
     */
    val usedBytes: Long
        get() = synchronized(lock) { reservations.sumOf { it.readHeldValue() } }

    /**
     * Closes every reader and recalculates once; then lowers
     * the quota and notifies [onIdle] if the allocation grew.
     */
    fun close() {
        val grew: Boolean
        synchronized(lock) {
            closed = true
            for (active in reservations) active.closed = true
            // recalculate drops the readers that are neither pending nor holding bytes; the rest
            // stay counted until they release.
            grew = recalculate()
        }
        // rebalance and onIdle run only after the lock is released.
        rebalance()
        if (grew) onIdle()
    }

    /**
     * Asks for the quota to be lowered to the projected total while that is
     * below the charged quota. Tries at most twice and stops once no
     * recalculation happened while the request was made.
     */
    internal fun rebalance() {
        repeat(2) {
            val token: Pair<Long, Long>
            val target: Long
            val req = synchronized(lock) {
                // Because synchronized is inline, these returns leave rebalance entirely. Nothing
                // is requested unless there is a pending request, a primary quota with the same
                // owner and a target below the charged quota.
                val pending = environment.pendingRequest() ?: return
                val current = pending.entryCache.session?.lease
                    ?.takeIf { it.playback == pending.owner }
                    ?.obligations?.chargedQuotaBytes ?: return
                target = projectedBytes(null, 0L)
                if (target >= current) return
                // Captures the recalculation count so that the check after acquire shows whether a
                // recalculation ran while the lock was free.
                token = Pair(tickCount, 0L)
                pending
            }
            val limiter = req.limiter
            val handle = limiter.acquire(req.owner, PieceChange(PieceTerm.ChargedQuota, target))
            val unchanged = synchronized(lock) { token == Pair(tickCount, 0L) }
            // The handle is released with that flag. If no recalculation intervened the loop
            // stops; otherwise it retries once with a fresh target.
            if (handle != null) limiter.release(handle, unchanged)
            if (unchanged) return
        }
    }
}

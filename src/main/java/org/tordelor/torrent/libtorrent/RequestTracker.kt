/*
 * The tracker keeps one slot's budget, keyed by seed and queue state, and switches to a new budget
 * from loader when that key changes. sync builds a pending switch under the tracker lock and lends
 * it through the ceiling's coordinator outside the lock. It commits only if no other commit bumped
 * generation meanwhile, and for FutureBase only if the slot's owner is unchanged, then settles the
 * loan with the outcome. commit stores the new key and budget and pushes the size into the cache
 * entry's limit.
 */
package org.tordelor.torrent.libtorrent

import pending.PendingSwitch
import app.cache3.Budget
import app.cache3.QueueSizes
import app.torrent2.SessionOwner
import app.cache3.EbmlHeader
import org.tordelor.torrent.libtorrent.PieceTerm as PieceChangeKind

/**
 * Tracks the budget of one file slot. Budget changes are handed to the ceiling's
 * coordinator and committed only if no newer change was committed in between.
 */
class RequestTracker internal constructor(
    @JvmField val slot: Int,
    @JvmField val tolerance: Long,
    @JvmField val slack: Int,
    @JvmField internal val ceiling: TorrentCache,
    @JvmField val initial: Budget,
    @JvmField var seed: Long?,
    @JvmField val loader: (Long?, QueueSizes) -> Budget,
) {
    @JvmField var lastSize: Long = 0L
    @JvmField var protoState: EbmlHeader? = null
    @JvmField var baseId: Long? = null
    @JvmField var generation: Long = 0L
    @Volatile @JvmField var dirty: Boolean = false
    @JvmField var state: QueueSizes = QueueSizes.EMPTY
    @Volatile @JvmField var lastKey: LawInput = LawInput(seed, state)
    @Volatile @JvmField var current: Budget = initial
    @JvmField var last: Long = Long.MIN_VALUE

    fun initialBudget(): Budget = initial

    /** The torrent cache whose ceiling this tracker's budget feeds; the session reads it under this name. */
    internal val cache: TorrentCache get() = ceiling

    fun currentSize(): Long {
        val budget = current
        return maxOf(budget.budgetBytes, budget.minimumBytes)
    }

    fun sync() {
        // At most two tries: a rejected switch is rebuilt once from the current key, and a null
        // from prepareSwitch means nothing needs lending.
        for (attempt in 0 until 2) {
            val pending = synchronized(this) { prepareSwitch(LawInput(seed, state)) } ?: break
            // The lend happens outside the tracker lock; the generation check afterward catches
            // any commit made in between.
            val loan = pending.coordinator.acquire(pending.owner, pending.change)
            val committed: Boolean
            synchronized(this) {
                committed = pending.generation == generation &&
                    (pending.change.term != PieceChangeKind.FutureBase ||
                        ceiling.currentOwner(slot) == pending.owner)
                if (committed) commit(pending.handle as BudgetedHandle)
            }
            if (loan != null) {
                pending.coordinator.release(loan, committed)
            }
            if (committed) break
        }
        // Leaves dirty set when seed or state still differs from the committed key, for example
        // after both tries were rejected.
        synchronized(this) { dirty = LawInput(seed, state) != lastKey }
    }

    internal fun prepareSwitch(key: LawInput): PendingSwitch? {
        if (key == lastKey) return null
        val coordinator = ceiling.listener
        val base = baseId
        val budget = loader(key.bitrate, key.queues)
        val handle = BudgetedHandle(key, budget)
        // The slot's current owner is looked up only when there is no baseId.
        val owner = if (base == null) ceiling.currentOwner(slot) else null
        if (coordinator != null && (base != null || owner != null)) {
            var max = maxOf(budget.budgetBytes, budget.minimumBytes)
            // Example: slack 4096, lastSize 10000, max 12000 gives a difference of 2000, so 10000
            // is reported; a max below lastSize is never rounded.
            val size = lastSize
            // Changes within the slack keep the last committed size.
            if (max >= size && max - size < slack) max = size
            val target = owner ?: SessionOwner(slot, checkNotNull(base))
            val kind = if (owner == null) PieceChangeKind.Base else PieceChangeKind.FutureBase
            val change = PieceChange(kind, max)
            return PendingSwitch(coordinator, target, generation, handle, change)
        }
        // With no coordinator, or with neither base nor owner, the budget takes effect at once and
        // no switch is returned.
        commit(handle)
        return null
    }

    internal fun commit(handle: BudgetedHandle) {
        lastKey = handle.handle
        current = handle.budget
        // Bumping generation makes any switch prepared before this commit fail the check in sync.
        generation += 1L
        var size = currentSize()
        val previous = lastSize
        if (size >= previous && size - previous < slack) size = previous
        if (size == previous) return
        lastSize = size
        val cache = ceiling
        synchronized(cache) {
            // If the slot has no entry or its limit already equals size, the method returns before
            // refreshing the ceiling, though lastSize was already updated.
            val entry = cache.entries.get(slot) ?: return
            if (entry.limit == size) return
            entry.limit = size
            cache.refreshCeiling()
        }
    }

    /**
     * The shared cache the session's memory and hybrid piece pools draw their pieces from: the
     * torrent cache whose ceiling this tracker's budget is a share of.
     */
    internal val pool: TorrentCache get() = ceiling

    /** The limits of the committed budget; the session plans its read window within their windowBytes. */
    val limits: Budget get() = current
}

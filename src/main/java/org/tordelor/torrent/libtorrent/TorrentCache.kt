/*
 * Tracks per-torrent slots, at most one preparation reservation and the bytes each lease holds,
 * and turns them into a ceiling written to libtorrent's memory pool limit. Slots are added by
 * reserve and removed by release, and leases opened through openLease add usage and may lower the
 * ceiling. Wanted-byte changes go through prepareUpdate and, when a coordinator is set, through an
 * acquire/release step taken outside the lock. Each change to slots, the reservation or wanted
 * bytes ends in refreshCeiling, which never sets the ceiling below the bytes the pool already
 * holds. Reader state is read under each reader's own lock, nested inside this object's lock.
 */
package org.tordelor.torrent.libtorrent

import callbacks.ReaderCallbacks
import app.holder.GenericHolder
import app.background.MemoryStoragePool
import kotlin.math.max
import loan.ActiveLoan
import org.libtorrent4j.swig.libtorrent_ext
import app.torrent2.OwnerPurpose
import app.torrent2.SessionOwner
import app.cache.settings.PendingSwitch
import stream.StreamHandler
import stream.StreamReader
import transfer.TransferHandle

internal class TorrentCache(val host: GenericHolder, val logger: StatusReason) : MemoryStorage.Cache {
    /**
     * Last limit written to the pool; applyCeiling skips the native call when the new target
     * equals it.
     */
    internal var ceiling: Long = 0L
    internal var entryCount: Long = 0L
    /**
     * Incremented on every ceiling, lease, bytes-done and wanted-bytes change.
     */
    internal var version: Long = 0L
    internal var lastTarget: Long = Long.MIN_VALUE

    /**
     * Bytes held per lease, each tagged with the ReadOwner it counts toward; totalUsage and
     * usageOf sum over these values.
     */
    internal val usages: MutableMap<CacheLease, OwnedGeneration> = LinkedHashMap()
    // Nothing in this class records loans here; any entry is treated as an error.
    private val loans: MutableMap<Any, Any> = LinkedHashMap()

    @Volatile
    var listener: PreparationLoanCoordinator? = null
    var session: ActiveLoan? = null
    /**
     * Source of owner generations; it is pre-incremented, so the first owner gets 1.
     */
    private var sequence: Long = 0L
    /**
     * The single preparation reservation; tryReserve creates it only when nothing else is live.
     */
    internal var reservation: PieceRequestState? = null
    internal val slots: MutableMap<Int, CacheSlot> = LinkedHashMap()

    @Synchronized
    fun snapshot(torrentIndex: Int): OwnerSnapshot? {
        // Returns null without a coordinator or when the slot has no deadline; progress is filled
        // only when the session lease's key matches this slot's owner.
        val coordinator = listener ?: return null
        val generation = slots[torrentIndex]?.deadline ?: return null
        val key = SessionOwner(torrentIndex, generation)
        val progress = session?.lease?.takeIf { it.playback == key }?.preparation?.generation
        return OwnerSnapshot(coordinator, key, progress)
    }

    /**
     * The target is the larger of the smallest per-slot estimate and the reservation headroom. For
     * an unfinished reservation with live 100, owner usage 20, length 50, offset 300 and debt 30:
     * baseLive is 100-20+50=130, 300-130=170, and 170-30 gives 140.
     */
    internal fun computeTarget(): Long {
        val totalBytes = totalUsage()
        val smallestEstimate = slots.values.minOfOrNull { t ->
            val e = buildEstimate(t)
            e.estimateAt(t.bytesWanted)
        } ?: 0L

        val current = reservation
        // The reservation counts only when its owner is not the current session owner.
        val foreignReservation = if (current != null && current.owner != session?.owner) current else null
        val headroom = foreignReservation?.let { e -> 
            val usage = usageOf(e.owner)
            val baseLive = if (e.finished) totalBytes else totalBytes - usage + max(e.length, usage)
            maxOf(0L, maxOf(0L, e.offset - baseLive) - debtBytes())
        } ?: 0L

        return max(smallestEstimate, headroom)
    }

    private fun totalUsage(): Long = usages.values.sumOf { it.generation }
    private fun usageOf(owner: ReadOwner): Long = usages.values.sumOf { if (it.owner == owner) it.generation else 0L }

    /**
     * The pool handle is released in finally even if the native call throws; ceiling and version
     * change only after the limit was set.
     */
    internal fun applyCeiling(target: Long) {
        if (target == ceiling) return
        val pool = host.target as MemoryStoragePool
        val handle = pool.acquireHandle()
        try {
            libtorrent_ext.memoryPoolSetLimit(handle, target)
        } finally {
            pool.unlockRead()
        }
        ceiling = target
        version += 1
        val bminSnapshot = lowestEstimate() ?: 0L
        logger("Pool ceiling: C=$ceiling Bmin=$bminSnapshot held=${host.getPoolHeldBytes()} live=${slots.size}")
    }

    /**
     * Within this class this only feeds the log line in applyCeiling.
     */
    internal fun lowestEstimate(): Long? = slots.values.minOfOrNull { t ->
        val e = buildEstimate(t)
        e.totalEstimate(t.bytesWanted, e.startOffset, e.ownerUsage, e.pendingBytes)
    }

    internal fun release(torrentIndex: Int) {
        val coordinator: PreparationLoanCoordinator?
        val generation: Long?
        synchronized(this) {
            // An unknown index returns here, so the coordinator is not told.
            val typing = slots.remove(torrentIndex) ?: return
            typing.fileInfo?.close()
            // With no slots and no reservation left the ceiling drops to zero; otherwise it is
            // recomputed from what remains.
            if (slots.isEmpty() && reservation == null) applyCeiling(0L) else refreshCeiling()
            coordinator = listener
            generation = typing.deadline
        }
        // The coordinator is told outside the lock.
        if (coordinator != null && generation != null) {
            coordinator.onOwnerClosed(SessionOwner(torrentIndex, generation))
        }
    }

    @Synchronized
    internal fun clearReservation(torrentIndex: Int) {
        val rv = reservation
        // A missing reservation or one for another index leaves everything unchanged.
        if (rv == null || rv.index != torrentIndex) return
        reservation = null
        if (slots.isEmpty()) applyCeiling(0L) else refreshCeiling()
    }

    @Synchronized
    internal fun finishReservation(torrentIndex: Int) {
        // Both a slot and a matching reservation must exist; clearReservation re-enters this
        // monitor, which is allowed because the lock is reentrant.
        check(torrentIndex in slots)
        val rh = reservation
        check(rh != null && rh.index == torrentIndex)
        clearReservation(torrentIndex)
    }

    @Synchronized
    internal fun getReservedKey(torrentIndex: Int): SessionOwner? {
        // A key is returned only for an unfinished reservation whose owner is also the session
        // owner.
        val rv = reservation?.takeIf { it.index == torrentIndex && !it.finished }
        if (rv == null) return null
        return session?.takeIf { it.owner == rv.owner }?.lease?.playback
    }

    @Synchronized
    internal fun activeCount(): Int = slots.size

    internal fun updatePriority(torrentIndex: Int, bytesWanted: Long) {
        // Each attempt prepares under the lock, acquires from the coordinator outside it, then
        // rechecks under the lock that the same entry still fills the slot before storing the new
        // wanted bytes. The coordinator is told whether the change landed, and a replaced slot
        // leads to a second attempt.
        for (attempt in 0 until 2) {
            val p = synchronized(this) { prepareUpdate(torrentIndex, bytesWanted) } ?: break
            val update = p.coordinator.acquire(p.owner, p.change)
            val reflection = synchronized(this) {
                slots[torrentIndex]?.takeIf { it === p.handle && 0L == p.generation }?.let { t ->
                    val originallyWanted = bytesWanted > t.bytesWanted
                    t.bytesWanted = bytesWanted
                    if (originallyWanted) refreshCeiling()
                } != null
            }
            if (update != null) {
                p.coordinator.release(update, reflection)
            }
            if (reflection) break
        }
    }

    /**
     * Debt is the session lease's index reservation bytes (only while it has a preparation), plus
     * the reservation deadline, plus every slot's lastSeen; addExact throws ArithmeticException on
     * overflow instead of wrapping.
     */
    internal fun debtBytes(): Long {
        val lease = session?.lease
        val q = if (lease != null && lease.preparation != null) {
            if (loans.isNotEmpty()) throw ClassCastException()
            lease.indexReservationBytes
        } else 0L
        val e = reservation?.deadline ?: 0L
        var slotDebt = 0L
        for (slot in slots.values.toList()) {
            slotDebt = Math.addExact(slotDebt, slot.lastSeen)
        }
        val total = Math.addExact(q, Math.addExact(e, slotDebt))
        if (loans.isNotEmpty()) throw ClassCastException()
        return total
    }

    @Synchronized
    internal fun shrinkIfNeeded() {
        // This path only lowers the ceiling: if it is already at or under the target nothing
        // changes, else it falls to the target but not below held bytes.
        if (slots.isEmpty() && reservation == null) return
        val target = computeTarget()
        if (ceiling <= target) return
        applyCeiling(maxOf(target, host.getPoolHeldBytes()))
    }

    @Synchronized
    internal fun setHandler(torrentIndex: Int, typing: StreamHandler) {
        slots[torrentIndex]?.handler = typing
    }

    @Synchronized
    fun reserve(torrentIndex: Int, handle: TransferHandle, bytesWanted: Long): SlotReservation {
        var e = reservation
        check(e == null || (e.index == torrentIndex && e.finished && e.offset >= bytesWanted))
        val x = ReadOwner(torrentIndex, ++sequence, OwnerPurpose.Playback)
        e = e?.takeIf { it.index == torrentIndex && it.finished }
        slots[torrentIndex] = CacheSlot(handle, bytesWanted, x).also {
            e?.let { old -> usages.values.forEach { gen -> if (gen.owner == old.owner) gen.owner = x } }
            e?.let { old -> it.lastSeen = old.deadline }
        }
        refreshCeiling()
        return SlotReservation(this, torrentIndex, x.generation)
    }

    @Synchronized
    fun getEstimateCost(torrentIndex: Int): Long {
        // An index without a slot costs nothing.
        if (!slots.containsKey(torrentIndex)) return 0L

        // Other entries: pieces each one owns, at least its recorded bytes
        var auxCost = 0L
        for (slot in slots.filterKeys { it != torrentIndex }.values) {
            val handle = slot.handle
            // A failing state provider counts as an empty piece set.
            val done = runCatching { handle.stateProvider.invoke() }.getOrDefault(PieceSet.EMPTY)
            // Each other slot costs the larger of owned pieces times weight and bytesDone: 3
            // pieces at weight 16384 give 49152, so a bytesDone of 60000 wins.
            auxCost += maxOf(done.countMatching(slot::owns).toLong() * handle.weight, slot.bytesDone)
        }

        // All entries, once per handle key: pieces owned by any entry sharing that key
        val all = slots.values.toList()
        var claimCost = 0L
        // Grouping by handle key counts pieces shared by several slots once, priced at the first
        // slot's weight.
        for (t in all.distinctBy { it.handle.key }) {
            val file = all.filter { it.handle.key == t.handle.key }
            val done = runCatching { t.handle.stateProvider.invoke() }.getOrDefault(PieceSet.EMPTY)
            claimCost += done.countMatching { piece -> file.any { it.owns(piece) } }.toLong() * t.handle.weight
        }

        return auxCost + claimCost
    }

    @Synchronized
    fun estimateFor(torrentIndex: Int): CacheEstimate? = slots[torrentIndex]?.let { buildEstimate(it) }

    internal fun buildEstimate(entry: CacheSlot): CacheEstimate {
        val reader = entry.fileInfo
        // Buffered bytes are read under the reader's lock, nested inside this object's lock.
        val buffered = if (reader != null) synchronized(reader.lock) { reader.bufferedBytes(null, 0L) } else 0L
        val ownerUsage = usageOf(entry.info)
        val live = totalUsage()
        val sessionOwner = session?.owner
        val sessionUsage = if (sessionOwner != null) usageOf(sessionOwner) else 0L
        val held = session?.lease?.shareBytes ?: 0L
        val debt = debtBytes()
        // Pool usage is read only while a session exists.
        val poolBytes = if (session == null) 0L else host.getPoolHeldBytes()
        val pendingBytes = session?.lease?.readReservationBytes ?: 0L
        return CacheEstimate(entry.requestedBytes, entry.startOffset, buffered, ownerUsage, live, sessionUsage, held, debt, entry.lastSeen, poolBytes, pendingBytes)
    }

    @Synchronized
    fun lowestAvailable(): Long? = slots.values.minOfOrNull { t ->
        buildEstimate(t).availableAt(t.bytesWanted)
    }

    @Synchronized
    fun consumedBytes(torrentIndex: Int): Long = slots[torrentIndex]?.fileInfo?.consumedBytes() ?: 0L

    @Synchronized
    fun remainingBytes(torrentIndex: Int): Long {
        val reader = slots[torrentIndex]?.fileInfo ?: return 0L
        val total = synchronized(reader.lock) { reader.totalBytes }
        // Clamped so a reader that consumed past its recorded total reports zero.
        return maxOf(total - reader.consumedBytes(), 0L)
    }

    @Synchronized
    fun openReader(torrentIndex: Int, onRead: () -> Unit, onWait: () -> Unit, onEnd: () -> Unit, onResume: () -> Unit): StreamReader? {
        val entry = slots[torrentIndex] ?: return null
        // An existing reader is returned as is, so callbacks passed on later calls are not used.
        entry.fileInfo?.let { return it }
        return StreamReader(this, ReaderCallbacks(this, torrentIndex, entry, onRead, onWait, onEnd), onResume).also { entry.fileInfo = it }
    }

    @Synchronized
    fun tryReserve(torrentIndex: Int, offset: Long, length: Long): Boolean {
        require(length >= 0L)
        // Granted only when fully idle (no session, no debt, no slots, no reservation) and the
        // offset exceeds the length.
        if (session == null && offset > length && debtBytes() == 0L && slots.isEmpty() && reservation == null) {
            reservation = PieceRequestState(torrentIndex, offset, length, ReadOwner(torrentIndex, ++sequence, OwnerPurpose.Preparation))
            refreshCeiling()
            return true
        }
        return false
    }

    // Called with the lock held; returns work for the coordinator, or applies the change directly.
    private fun prepareUpdate(torrentIndex: Int, bytesWanted: Long): PendingSwitch? {
        val entry = slots[torrentIndex]
        if (entry != null && entry.bytesWanted != bytesWanted) {
            val coordinator = listener
            val generation = entry.deadline
            // With a coordinator and a deadline the change is deferred; the marker 0 is what
            // updatePriority checks before applying it.
            if (coordinator != null && generation != null) {
                return PendingSwitch(coordinator, SessionOwner(torrentIndex, generation), 0L, entry, PieceChange(PieceTerm.RecordedExtra, bytesWanted))
            }
            val grew = bytesWanted > entry.bytesWanted
            entry.bytesWanted = bytesWanted
            if (grew) refreshCeiling()
        }
        return null
    }

    /**
     * Usage is recorded before shrinkIfNeeded runs, so the new bytes are part of the target it
     * computes.
     */
    @Synchronized
    fun openLease(owner: ReadOwner, bytes: Long): CacheLease {
        val lease = CacheLease(this)
        usages[lease] = OwnedGeneration(owner, bytes)
        entryCount += 1
        version += 1
        shrinkIfNeeded()
        return lease
    }

    internal fun refreshCeiling() {
        version += 1
        // Unlike shrinkIfNeeded this can raise the ceiling as well as lower it, always floored at
        // held bytes.
        applyCeiling(max(computeTarget(), host.getPoolHeldBytes()))
    }

    fun ownerFor(torrentIndex: Int, bytes: Long): ReadOwner? {
        val rv = reservation?.takeIf { it.index == torrentIndex && !it.finished }
        if (rv != null) {
            val owner = rv.owner
            // While the session owns this reservation and still has pending bytes, no owner is
            // handed out.
            if (session?.owner == owner) {
                val pendingBytes = session?.lease?.readReservationBytes ?: 0L
                if (pendingBytes > 0L) return null
            }
            // Usage 40 plus a request of 20 exceeds a length of 50, so this returns null.
            if (usageOf(owner) + bytes <= rv.length) return owner
        } else {
            // Without an unfinished reservation, the slot's owner wins, then a finished
            // reservation's owner.
            slots[torrentIndex]?.let { return it.info }
            reservation?.takeIf { it.index == torrentIndex }?.let { return it.owner }
        }
        return null
    }

    fun wakeReaders() {
        // Readers are collected under this lock but signalled outside it.
        val readers = synchronized(this) { slots.values.mapNotNull { it.fileInfo } }
        for (reader in readers) {
            val notify = synchronized(reader.lock) { reader.takePendingNotify() }
            reader.signalWaiters()
            // onResume runs only if the reader had a pending notify, taken under its own lock.
            if (notify) reader.onResume.invoke()
        }
    }

    @Synchronized
    fun setBytesDone(torrentIndex: Int, bytesDone: Long) {
        val entry = slots[torrentIndex] ?: return
        // This does not refresh the ceiling; bytesDone feeds getEstimateCost.
        entry.bytesDone = bytesDone
        version += 1
    }

    @Synchronized
    fun completeReservation(torrentIndex: Int, size: Long) {
        require(size > 0L)
        val rv = checkNotNull(reservation)
        check(rv.index == torrentIndex)
        // The offset only grows: an earlier offset larger than size is kept.
        rv.offset = max(rv.offset, size)
        rv.finished = true
        refreshCeiling()
    }

    /** The loan coordinator a slot's budget tracker (RequestTracker) lends its changes through. */
    val coordinator: PreparationLoanCoordinator? get() = listener

    /** The slots by torrent index, as the budget trackers read them. */
    val entries: Map<Int, CacheSlot> get() = slots

    /** The owner the slot at [torrentIndex] is reserved under now, null without a slot. */
    @Synchronized
    fun currentOwner(torrentIndex: Int): SessionOwner? = slots[torrentIndex]?.let { SessionOwner(torrentIndex, it.deadline) }

    /** Bytes all open leases hold together; callers hold this object's monitor. */
    fun totalBytes(): Long = totalUsage()

    /**
     * Drops the share [torrentIndex] holds: closes each lease counted toward that owner (only the
     * leases of [purpose] when one is given), so the ceiling is recomputed without them.
     */
    fun releaseOwner(torrentIndex: Int, purpose: OwnerPurpose?) {
        val leases = synchronized(this) {
            usages.filterValues { it.owner.owner == torrentIndex && (purpose == null || it.owner.purpose == purpose) }.keys.toList()
        }
        // Each close takes this object's monitor itself and tells the listener outside it.
        leases.forEach { it.close() }
    }

    /** Forgets [owner] once its storage is gone: its slot is removed and the ceiling recomputed. */
    override fun unregisterOwner(owner: Int) = release(owner)

    /** Drops every lease [owner] holds, whatever its purpose. */
    override fun dropOwner(owner: Int) = releaseOwner(owner, null)
}

/*
 * A lease registered in the MemoryPoolController's usages map. Every check and update runs while
 * synchronized on that controller, so slots, reservation and counters are read together. canEvict
 * needs the owner to still hold its slot or the reservation, the host to be within target, and
 * every slot to be within its byte allowance. close deregisters the lease once and recomputes the
 * ceiling. It then notifies the listener outside the lock.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.launch

/** Lease on a cache slot; closing it releases the slot and notifies the listener. */
internal class CacheLease(val cache: TorrentCache) : AutoCloseable {
    fun canEvict(): Boolean {
        val cache = this.cache
        return synchronized(cache) {
            val generation = cache.usages[this]
                    ?: return false

            val owner = generation.owner
            val slot = cache.slots[owner.owner]
            // A slot counts only while its info still matches this lease's owner, so a slot taken
            // over by another owner is ignored.
            val ownedSlot = if (slot == null || slot.info != owner) null else slot
            val reservation = cache.reservation
            val ownedReservation = if (reservation != null && reservation.owner == owner) reservation else null

            cache.shrinkIfNeeded()
            if (ownedSlot == null && ownedReservation == null) {
                return false
            }
            if (cache.host.getPoolHeldBytes() > cache.computeTarget()) {
                return false
            }
            // Every slot's buffered bytes must fit inside what it may still hold
            for (entry in cache.slots.values) {
                val estimate = cache.buildEstimate(entry)
                val wanted = entry.bytesWanted
                val used = estimate.readBytes + estimate.pendingBytes
                // The allowance is start plus wanted minus consumed, floored at zero. For example,
                // start 100, wanted 50 and consumed 200 give 0, so any buffered byte fails the
                // check.
                var allowed = estimate.startBytes + wanted - estimate.consumedBytes
                if (allowed < 0L) allowed = 0L
                if (used > allowed) {
                    return false
                }
            }
            true
        }
    }

    override fun close() {
        val cache = this.cache
        val pending = synchronized(cache) {
            val generation = cache.usages.remove(this)
            // A repeated close finds no usage entry and returns without touching counters.
            if (generation == null) {
                return
            }
            cache.entryCount += 1L
            cache.version += 1L

            if (cache.slots.isEmpty() && cache.reservation == null) {
                cache.applyCeiling(0L)
            }
            else {
                cache.refreshCeiling()
            }
            val listener = cache.listener
            if (listener != null) Pair<PreparationLoanCoordinator, Int>(listener, generation.owner.owner) else null
        }
        // This runs after the synchronized block, so releaseSlot is launched without the
        // controller's monitor held.
        if (pending != null) {
            val listener = pending.first
            val owner = pending.second

            listener.handle.launch { listener.releaseSlot(owner) }
        }
    }
}

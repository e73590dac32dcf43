/*
 * The allocator one player's loads take their memory from (PlayerAnalyticsForwarder.getAllocator,
 * SwitchLambda kind 9): bound to the player's source id, every call goes to the allocator of the
 * wrapped load control. After each call it notes the bytes the allocator holds (lastSeen), which
 * PlayerAnalyticsForwarder reads to stop the preload player's loading at 64 MiB.
 */
package app.load

import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.upstream.Allocation
import androidx.media3.exoplayer.upstream.Allocator

class StatsListener(val delegate: LoadControl, val playerId: PlayerId) : Allocator {
    private val allocator: Allocator
        get() = delegate.allocator

    /** The bytes the allocator held after the last call through this listener. */
    @Volatile private var lastSeen = 0

    fun getLastSeen(): Int = lastSeen

    override fun allocate(): Allocation = allocator.allocate().also { lastSeen = allocator.totalBytesAllocated }

    override fun release(allocation: Allocation) {
        allocator.release(allocation)
        lastSeen = allocator.totalBytesAllocated
    }

    override fun release(allocationNode: Allocator.AllocationNode) {
        allocator.release(allocationNode)
        lastSeen = allocator.totalBytesAllocated
    }

    override fun trim() {
        allocator.trim()
        lastSeen = allocator.totalBytesAllocated
    }

    override fun getTotalBytesAllocated(): Int = allocator.totalBytesAllocated.also { lastSeen = it }

    override fun getIndividualAllocationLength(): Int = allocator.individualAllocationLength
}

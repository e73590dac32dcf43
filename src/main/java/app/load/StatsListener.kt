/*
 * The allocator one player's loads take their memory from (PlayerAnalyticsForwarder.getAllocator,
 * SwitchLambda kind 9): every call goes to the allocator the wrapped load control gives for the
 * player's source id, so a player seen under a remapped id allocates from its own entry.
 */
package app.load

import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.upstream.Allocation
import androidx.media3.exoplayer.upstream.Allocator

class StatsListener(val delegate: LoadControl, val playerId: PlayerId) : Allocator {
    private val allocator: Allocator
        get() = delegate.getAllocator(playerId)

    override fun allocate(): Allocation = allocator.allocate()

    override fun release(allocation: Allocation) = allocator.release(allocation)

    override fun release(allocationNode: Allocator.AllocationNode) = allocator.release(allocationNode)

    override fun trim() = allocator.trim()

    override fun getTotalBytesAllocated(): Int = allocator.totalBytesAllocated

    override fun getIndividualAllocationLength(): Int = allocator.individualAllocationLength
}

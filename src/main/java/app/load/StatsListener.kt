/*
 * The allocator one player's loads take their memory from (PlayerAnalyticsForwarder.getAllocator,
 * SwitchLambda kind 9): bound to the player's source id, every call goes to the allocator of the
 * wrapped load control.
 */
package app.load

import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.upstream.Allocation
import androidx.media3.exoplayer.upstream.Allocator

class StatsListener(val delegate: LoadControl, val playerId: PlayerId) : Allocator {
    private val allocator: Allocator
        get() = delegate.allocator

    override fun allocate(): Allocation = allocator.allocate()

    override fun release(allocation: Allocation) = allocator.release(allocation)

    override fun release(allocationNode: Allocator.AllocationNode) = allocator.release(allocationNode)

    override fun trim() = allocator.trim()

    override fun getTotalBytesAllocated(): Int = allocator.totalBytesAllocated

    override fun getIndividualAllocationLength(): Int = allocator.individualAllocationLength
}

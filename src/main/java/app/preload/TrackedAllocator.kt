/*
 * The allocator a player's load control hands out when it wants to know what that player holds:
 * every allocation goes through the wrapped allocator and is counted in usage while the player
 * keeps it. PlayerCeilingLoadControl reads usage.getAllocatedBytes() against the player's ceiling
 * and usage.getQueueCount() (the allocations held) when tracks are selected.
 */
package app.preload

import androidx.media3.exoplayer.upstream.Allocation
import androidx.media3.exoplayer.upstream.Allocator
import java.util.concurrent.atomic.AtomicInteger

class TrackedAllocator(private val delegate: Allocator) : Allocator {

    /** What this player holds of the wrapped allocator right now. */
    class Usage(private val allocationLength: Int) {
        internal val held = AtomicInteger()

        /** Bytes of the allocations the player holds. */
        fun getAllocatedBytes(): Long = held.get().toLong() * allocationLength

        /** How many allocations the player holds. */
        fun getQueueCount(): Int = held.get()
    }

    val usage = Usage(delegate.individualAllocationLength)

    override fun allocate(): Allocation {
        val allocation = delegate.allocate()
        usage.held.incrementAndGet()
        return allocation
    }

    override fun release(allocation: Allocation) {
        delegate.release(allocation)
        usage.held.decrementAndGet()
    }

    override fun release(allocationNode: Allocator.AllocationNode) {
        // Counts the chain before handing it back, as the wrapped allocator may reuse the nodes.
        var count = 0
        var node: Allocator.AllocationNode? = allocationNode
        while (node != null) {
            count++
            node = node.next()
        }
        delegate.release(allocationNode)
        usage.held.addAndGet(-count)
    }

    override fun trim() = delegate.trim()

    override fun getTotalBytesAllocated(): Int = delegate.totalBytesAllocated

    override fun getIndividualAllocationLength(): Int = delegate.individualAllocationLength

    /** Bytes of the allocations held through this allocator (a preload source's player). */
    fun getAllocatedBytes(): Long = usage.getAllocatedBytes()
}

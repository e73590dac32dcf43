/*
 * Builds a SemaphoreSegment from an id and optional previous segment, always passing 0.
 */
package app.semaphore

object SemaphoreSegmentFactory : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}

/*
 * Same factory: builds a SemaphoreSegment from id and previous segment, passing 0.
 */
package app.semaphore

object SemaphoreSegmentFactoryAlt : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}

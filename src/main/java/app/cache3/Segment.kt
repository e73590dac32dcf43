/*
 * One contiguous run of read positions that SegmentTracker follows: where it started, how far it
 * has reached, and the tracker's running advance total when it last grew. SegmentTracker extends
 * end and cumulativeAdvance in place; LambdaDispatcher kind 17 drops runs whose start lies far
 * behind the last read position.
 */
package app.cache3

class Segment(
    @JvmField val start: Long,
    @JvmField var end: Long,
    @JvmField var cumulativeAdvance: Long,
)

/*
 * Variants 0 and 1 are strict greater-than tests, so a value equal to threshold gives false; every
 * other variant, not just 2, wraps a SegmentByteRange in a SegmentReleaseCell built with
 * threshold.
 */
package app.tvdetails

import app.anime.Episode
import app.storage2.SegmentByteRange
import org.tordelor.torrent.libtorrent.SegmentReleaseCell

/**
 * Int threshold predicates and a segment mapper, chosen by [variant].
 *
 * @param threshold The value compared against, or passed to the mapped cell.
 * @param variant   Which function to apply (0..2).
 */
class ThresholdFunction(
    val threshold: Int,
    val variant: Int,
) : Function1<Any?, Any?> {
    override operator fun invoke(value: Any?): Any? {
        return when (variant) {
            0 -> {
                val episode = value as Episode
                episode.number > threshold
            }
            1 -> {
                val n = value as Int
                n > threshold
            }
            else -> {
                val m = value as SegmentByteRange
                SegmentReleaseCell(threshold, m)
            }
        }
    }
}

/*
 * Turns the reserve policy's target into a size in bytes; the stream session's reserve on a
 * fixed volume comes from it.
 */
package cache

interface SizeEstimator {
    fun estimate(target: Long): Estimate

    data class Estimate(val bytes: Long)
}

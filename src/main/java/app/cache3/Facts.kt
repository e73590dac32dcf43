/*
 * Holds the poll statistics and the verdict the adjuster reached, with its reason.
 */
package app.cache3

/**
 * Aggregated observations read by the adjuster, with the resulting
 * verdict and its reason.
 */
data class Facts(
    val polls: Int,
    val marks: Map<MarkKey, Int>,
    val honestMeanBps: Long?,
    val settlingMeanBps: Long?,
    val requiredBps: Long?,
    val rebuffers: Int,
    val aheadFlips: Int,
    val honestWindowShort: Int,
    val honestCacheExhausted: Int,
    val verdict: Starving?,
    val why: String,
) {
    /**
     * A key that was never recorded counts as zero marks.
     */
    fun marksFor(key: MarkKey): Int = marks[key] ?: 0
}

/*
 * The window-size scan of the read-ahead planner (BlockRequestFunction): how many bytes, in whole
 * pieces up to the free cache bytes, the window may take. The test a scan runs is one of two
 * checks of the window planned for an amount: DoIndex (the window stays inside the file) or
 * ScanPredicate (that, within a cap on downloading bytes, with a plan score that is not negative).
 * A test holds for every amount below one it holds for, so the scan halves its way to the largest.
 */
package scheduler

import app.cache3.BufferPlan

/**
 * The largest multiple of [stepBytes] not above [limitBytes] that [fits] accepts; 0 when none does.
 * For example, 4 MiB steps within 18 MiB, accepted up to 10 MiB, give 8 MiB.
 */
fun scan(limitBytes: Long, stepBytes: Long, fits: (Long) -> Boolean): Long {
    if (stepBytes <= 0L || limitBytes < stepBytes) return 0L
    var low = 0L
    var high = limitBytes / stepBytes
    while (low < high) {
        val mid = (low + high + 1) / 2
        if (fits(mid * stepBytes)) low = mid else high = mid - 1
    }
    return low * stepBytes
}

/** Accepts an amount when the window [plan] lays out for it ends at or before [lastPiece]. */
class DoIndex(
    val plan: (Long) -> BufferPlan,
    val kind: Int,
    val lastPiece: Int,
) : (Long) -> Boolean {
    override fun invoke(bytes: Long): Boolean = plan(bytes).windowEnd <= lastPiece
}

/**
 * Accepts an amount within [capBytes] whose window ends at or before [lastPiece] and whose plan
 * [score] is not negative.
 */
class ScanPredicate(
    val plan: (Long) -> BufferPlan,
    val lastPiece: Int,
    val score: (BufferPlan) -> Long,
    val capBytes: Long,
    val kind: Int,
) : (Long) -> Boolean {
    override fun invoke(bytes: Long): Boolean {
        if (bytes > capBytes) return false
        val planned = plan(bytes)
        return planned.windowEnd <= lastPiece && score(planned) >= 0L
    }
}

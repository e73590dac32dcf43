/*
 * The head/tail plan and the disk thresholds under the names the stream session's release and
 * prefetch steps use: the plan's pieces (head first, then tail) and the limit and brake marks.
 */
package app.cache3

/** The pieces of the plan, head pieces first; the session protects them when it prefetches. */
fun HeadTailPlan.pieces(): Set<Int> = pieceIndices()

/** The disk limit in bytes. */
val Thresholds.limit: Long get() = limitBytes()

/** The disk use at which growth is braked. */
val Thresholds.brakeAt: Long get() = brakeBytes()

/** The same three marks as a claim reads them: the total allowance, its soft and hard limits. */
val Thresholds.total: Long get() = limitBytes()

val Thresholds.soft: Long get() = brakeBytes()

val Thresholds.hard: Long get() = cutBytes()

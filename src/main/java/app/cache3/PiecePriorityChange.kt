package app.cache3

/**
 * A requested priority for one piece.
 */
data class PiecePriorityChange(
    val piece: Int,
    val priority: BucketKind,
)

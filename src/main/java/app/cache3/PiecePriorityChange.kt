package app.cache3

/**
 * A requested priority for one piece.
 */
data class PiecePriorityChange(
    @JvmField val piece: Int,
    @JvmField val priority: BucketKind,
)

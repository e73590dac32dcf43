package app.cache3

/**
 * A requested priority for one piece.
 */
internal data class PiecePriorityChange(
    val piece: Int,
    val priority: LoadedContentState,
)

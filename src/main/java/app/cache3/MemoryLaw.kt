package app.cache3

/**
 * Memory-law values: player buffer and queue lengths, headroom, and the
 * near-window span with its byte cap.
 */
data class MemoryLaw(
    val playerBufferMs: Long?,
    val queueMs: Long,
    val headroomBytes: Long,
    val nearWindowMs: Long,
    val nearWindowCapBytes: Long
)

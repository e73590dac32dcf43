/*
 * Holds a playback position, its duration in milliseconds, and an optional source id.
 */
package app.tvdetails

internal data class ViewerSeekCheckpoint(
    val positionMs: Long,
    val durationMs: Long,
    val sourceId: String?,
)

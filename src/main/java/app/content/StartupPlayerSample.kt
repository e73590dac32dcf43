/*
 * One reading of the player's url, position, duration, buffer and readiness.
 */
package app.content

internal data class StartupPlayerSample(
    val url: String?,
    val positionMs: Long,
    val durationMs: Long,
    val bufferedMs: Long,
    val ready: Boolean
)

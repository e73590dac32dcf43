/*
 * One position waiting to reach the server: the title, the episode if any, and the watched and
 * total seconds. ProgressSyncer keeps the newest one per content key and sends it alone or in a
 * batch; equal values mean nothing new arrived while a send was in flight.
 */
package app.progress

data class ContinueStatus(
    val contentId: String,
    val episodeId: String?,
    val lastPositionSeconds: Int,
    val durationSeconds: Int,
)

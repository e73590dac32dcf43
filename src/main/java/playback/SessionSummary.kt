/*
 * What a playback session came to when it closed: how long it was open and how far it played.
 * PlaybackStore keeps the summaries of sessions closed before anything played.
 */
package playback

data class SessionSummary(
    val openMs: Long,
    val playedMs: Long,
)

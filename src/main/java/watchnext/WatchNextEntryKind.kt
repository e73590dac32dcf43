/*
 * What a Watch Next program shows: a title stopped part way (PlaybackPosition, written as
 * WATCH_NEXT_TYPE_CONTINUE with its position and duration) or the next episode to start
 * (NoPosition, WATCH_NEXT_TYPE_NEXT). computeSyncDelta builds it from the local progress and
 * WatchNextProvider writes and reads it back.
 */
package watchnext

sealed interface WatchNextEntryKind {
    data class PlaybackPosition(val positionMs: Long, val durationMs: Long) : WatchNextEntryKind

    data object NoPosition : WatchNextEntryKind
}

/*
 * The player's stream refresh: a StreamUpdate is a new url for the stream (item) it names, which
 * may need the viewer's confirmation before it replaces the playing one; a StreamRefreshRequest is
 * what the player view model's refreshHandler is shown for such an update (the position and known
 * duration it would carry over, whether the stream is the active item, and why). PendingAction
 * applies the update once confirmed.
 */
package stream

data class StreamUpdate(val id: String, val url: String, val requiresConfirmation: Boolean)

data class StreamRefreshRequest(
    val streamId: String,
    val url: String,
    val positionMs: Long,
    val durationMs: Long?,
    val isActiveItem: Boolean,
    val reason: RefreshReason,
)

enum class RefreshReason { StreamRefresh }

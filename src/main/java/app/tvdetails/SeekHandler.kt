/*
 * Takes the position, in ms, at which the player was paused for a seek. SuspendTask (kind 14)
 * pauses the ExoPlayer and hands its current position here.
 */
package app.tvdetails

fun interface SeekHandler {
    fun onSeek(positionMs: Long)
}

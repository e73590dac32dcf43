/*
 * The playback time as the player screens print it: a position in milliseconds becomes "1:05:09"
 * once it reaches an hour and "05:09" below that. The resume prompts (DiskScreens' "Продолжим с
 * ..." and the episode card's resume line in EpisodeState) both call it, so the two agree.
 */
package app.util

object FormatUtil {
    fun formatTime(ms: Long): String {
        val total = ms / 1000L
        val hours = total / 3600L
        val minutes = total / 60L % 60L
        val seconds = total % 60L
        return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%02d:%02d".format(minutes, seconds)
    }
}

/*
 * Playback event marking an episode that was not found, with optional air date.
 */
package app.tvdetails

data class NotFound(val season: Int, val number: Int, val airDate: String?) : PlaybackEvent

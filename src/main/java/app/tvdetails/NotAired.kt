/*
 * Playback event marking an episode not yet aired, with optional air date.
 */
package app.tvdetails

data class NotAired(
    val season: Int,
    val number: Int,
    val airDate: String?,
) : PlaybackEvent

/*
 * A playback event holding a season, a number and the failure text.
 */
package app.tvdetails

data class PlaybackFailed(val season: Int, val number: Int, val text: String) : PlaybackEvent

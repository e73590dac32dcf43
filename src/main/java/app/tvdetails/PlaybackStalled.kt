/*
 * A playback event holding a season, a number and the stall text.
 */
package app.tvdetails

data class PlaybackStalled(val season: Int, val number: Int, val text: String) : PlaybackEvent

/*
 * Why an episode did not play, as the player's stop dialog (PlayerScreensKt.PlaybackStopDialog)
 * shows it: NotAired and NotFound (with the air date when known), PlaybackFailed and
 * PlaybackStalled (with the message). Each names the season and episode number.
 */
package app.tvdetails

interface PlaybackEvent

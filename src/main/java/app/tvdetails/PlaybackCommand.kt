/*
 * What the details screen asks the player to do next: PlayEpisode starts an episode of a title,
 * Stop ends playback with the episode's state as the reason.
 */
package app.tvdetails

interface PlaybackCommand

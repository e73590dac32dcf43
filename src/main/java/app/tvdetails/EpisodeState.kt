/*
 * Why autoplay stops instead of going on to an episode (Stop and StoppedEpisode carry it):
 * NothingToPlay when the season has no playable episode, EpisodeNotFound when the current episode
 * is no longer in the loaded season or the season could not be loaded.
 */
package app.tvdetails

sealed interface EpisodeState

object NothingToPlay : EpisodeState

object EpisodeNotFound : EpisodeState

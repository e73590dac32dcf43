/*
 * Which episode "play from the start" of a series opens with: the first one of the list that is
 * out and playable. The details screen's play action (ViewerActionRef kind 5) falls back to the
 * list's first episode when this finds none.
 */
package app.playback

import app.anime.Episode
import app.anime.EpisodeAvailability

/** The first available episode of [episodes], in their order; null when none is available. */
fun pickStartEpisode(episodes: List<Episode>): Episode? =
    episodes.firstOrNull { it.status == EpisodeAvailability.AVAILABLE }

/*
 * An episode as the details screen plays it: its id, number and name, and the source it plays
 * from. It is the episode form of PlaybackItem; a next-episode start (PlaybackRequest) holds one
 * and NextEpisodeStamp matches it by number, name and source id.
 */
package app.tvdetails

import app.anime.EpisodeSource

data class EpisodeItem(
    val id: String,
    val number: Int,
    val name: String,
    override val source: EpisodeSource,
) : PlaybackItem

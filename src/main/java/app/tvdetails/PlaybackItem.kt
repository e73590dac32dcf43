/*
 * Something the details screen can play: a film or an episode, with the source it plays from.
 * The prefetch job's prepareSource looks the item's source up in the playback store; the
 * next-episode stamp compares an episode item's source id.
 */
package app.tvdetails

import app.anime.EpisodeSource

interface PlaybackItem {
    /** The source this item plays from. */
    val source: EpisodeSource
}

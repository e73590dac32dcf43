/*
 * Immutable bundle of the sources found for one content item and episode, compared by all six
 * fields.
 */
package app.tvdetails

import app.anime.StreamInfo
import app.anime.HlsStream as FilePreference

data class ShowSources(
    val generation: Long,
    val contentId: String,
    val episodeId: String?,
    val hls: StreamInfo?,
    val hlsQuality: FilePreference?,
    val candidates: List<Any?>
)

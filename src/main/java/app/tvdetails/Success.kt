/*
 * Loaded details state: the content, similar and franchise items, optional stream info and two
 * availability flags.
 */
package app.tvdetails

import app.anime.ContentItem
import app.anime.StreamInfo

data class Success(
    val content: ContentItem,
    val similarContent: List<ContentItem>,
    val franchise: List<ContentItem>,
    val streamInfo: StreamInfo?,
    val streamGeoBlocked: Boolean,
    val seekUnavailable: Boolean,
) : DetailsState

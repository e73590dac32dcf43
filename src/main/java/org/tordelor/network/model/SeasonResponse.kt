/*
 * Decodes one season's episode list and optional playable, downloadable and total counts through
 * kotlinx.serialization, with defaults filling any omitted keys.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class SeasonResponse(
    val seasonNumber: Int = 0,
    val episodes: List<EpisodeResponse> = emptyList(),
    val episodesPlayable: Int? = null,
    val episodesDownloadable: Int? = null,
    val episodesTotal: Int? = null,
)

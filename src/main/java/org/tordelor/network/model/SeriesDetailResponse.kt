/*
 * Holds the detailed description of a series, decoded from JSON with kotlinx.serialization,
 * including its metadata, people, genres and seasons.
 */
package org.tordelor.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, slug, title and type must be present in the JSON, or decoding fails; any other absent
 * key takes its default. The status property is read from the "seriesStatus" key.
 */
@Serializable
data class SeriesDetailResponse(
    val id: String,
    val slug: String,
    val title: String,
    val originalTitle: String? = null,
    val year: Int = 0,
    val quality: String = "",
    val streamQuality: String? = null,
    val maxSourceQuality: String? = null,
    val streamHdr: String? = null,
    val description: String? = null,
    val poster: String? = null,
    val backdrop: String? = null,
    val ratingKP: String? = null,
    val ratingIMDB: String? = null,
    val genres: List<GenreResponse> = emptyList(),
    val countries: List<String> = emptyList(),
    val directors: List<PersonResponse> = emptyList(),
    val actors: List<PersonResponse> = emptyList(),
    val type: String,
    val startYear: Int? = null,
    val endYear: Int? = null,
    @SerialName("seriesStatus")
    val status: String? = null,
    val totalSeasons: Int = 0,
    val totalEpisodes: Int = 0,
    val seasons: List<SeasonResponse> = emptyList(),
)

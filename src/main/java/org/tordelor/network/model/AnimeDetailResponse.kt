/*
 * Describes one title's detail payload as a kotlinx.serialization model, joining movie fields with
 * anime and series fields such as seasons, episode counts and external ids.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

/**
 * Only id, slug and title have no default, so decoding fails with a missing-field error when one
 * is absent; any other absent key takes its default, so a payload without kind decodes as "movie"
 * and one without seasons gives an empty list.
 */
@Serializable
data class AnimeDetailResponse(
    val id: String,
    val slug: String,
    val title: String,
    val originalTitle: String? = null,
    val year: Int = 0,
    val kind: String = "movie",
    val type: String = "",
    val poster: String? = null,
    val backdrop: String? = null,
    val description: String? = null,
    val ratingShikimori: String? = null,
    val ratingMal: String? = null,
    val ratingKP: String? = null,
    val ratingIMDB: String? = null,
    val streamQuality: String? = null,
    val maxSourceQuality: String? = null,
    val streamHdr: String? = null,
    val genres: List<GenreResponse> = emptyList(),
    val countries: List<String> = emptyList(),
    val directors: List<PersonResponse> = emptyList(),
    val actors: List<PersonResponse> = emptyList(),
    val animeType: String? = null,
    val seasonYear: Int? = null,
    val seasonName: String? = null,
    val episodesAired: Int? = null,
    val episodesTotal: Int? = null,
    val shikimoriId: String? = null,
    val malId: String? = null,
    val startYear: Int? = null,
    val endYear: Int? = null,
    val seriesStatus: String? = null,
    val totalSeasons: Int = 0,
    val totalEpisodes: Int = 0,
    val seasons: List<SeasonResponse> = emptyList(),
    val durationMinutes: Int? = null,
)

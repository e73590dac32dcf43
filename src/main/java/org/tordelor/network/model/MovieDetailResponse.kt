/*
 * Describes one movie's full details as decoded from JSON by kotlinx.serialization, with nested
 * genre and person entries using their own serializable models.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

/**
 * Only id, slug, title and type have no defaults, so decoding fails when any of them is missing;
 * other absent fields become null, zero, an empty string or an empty list.
 */
@Serializable
data class MovieDetailResponse(
     val id: String,
     val slug: String,
     val title: String,
     val originalTitle: String? = null,
     val year: Int = 0,
     val quality: String = "",
     val streamQuality: String? = null,
     val maxSourceQuality: String? = null,
     val streamHdr: String? = null,
     val duration: String? = null,
     val durationMinutes: Int? = null,
     val size: String? = null,
     val description: String? = null,
     val poster: String? = null,
     val backdrop: String? = null,
     val ratingKP: String? = null,
     val ratingIMDB: String? = null,
     val genres: List<GenreResponse> = emptyList(),
     val countries: List<String> = emptyList(),
     val directors: List<PersonResponse> = emptyList(),
     val actors: List<PersonResponse> = emptyList(),
     val type: String
)

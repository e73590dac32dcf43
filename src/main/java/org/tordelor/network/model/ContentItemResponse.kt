/*
 * Holds one content item decoded from a serialized payload by kotlinx.serialization, with no
 * behaviour of its own.
 */
package org.tordelor.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent key decodes to an empty or zero value, or to null,
 * instead of failing, and callers cannot tell absent from empty. The payload key "seriesStatus"
 * lands in status.
 */
@Serializable
data class ContentItemResponse(
    val id: String = "",
    val slug: String = "",
    val title: String = "",
    val originalTitle: String? = null,
    val year: Int = 0,
    val quality: String = "",
    val streamQuality: String? = null,
    val maxSourceQuality: String? = null,
    val streamHdr: String? = null,
    val size: String? = null,
    val ratingKP: String? = null,
    val ratingIMDB: String? = null,
    val ratingShikimori: String? = null,
    val ratingMal: String? = null,
    val animeType: String? = null,
    val genre: String? = null,
    val duration: String? = null,
    val type: String = "",
    val poster: String? = null,
    val description: String? = null,
    val startYear: Int? = null,
    val endYear: Int? = null,
    @SerialName("seriesStatus")
    val status: String? = null,
    val featuredSeason: Int? = null,
)

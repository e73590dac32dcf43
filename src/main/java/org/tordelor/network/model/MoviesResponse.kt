/*
 * Holds one deserialized page of movies and its paging totals.
 */
package org.tordelor.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields fall back to zero or empty.
 */
@Serializable
data class MoviesResponse(
    val page: Int = 0,
    val results: List<MovieResponse> = emptyList(),
    @SerialName("total_pages")
    val totalPages: Int = 0,
    @SerialName("total_results")
    val totalResults: Int = 0
)

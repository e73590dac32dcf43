/*
 * One film of a MoviesResponse page (api/movies/popular?page, api/movies/trending?page). Nothing
 * reads its fields yet; it keeps the id and title, and unknown keys are ignored.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class MovieResponse(
    val id: String = "",
    val title: String = "",
)

/*
 * Anime filter choices decoded by kotlinx.serialization; every field has a default, so missing
 * keys give empty lists and playableAvailable false instead of failing.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class AnimeFiltersResponse(
    val genres: List<AnimeGenreResponse> = emptyList(),
    val years: List<Int> = emptyList(),
    val qualities: List<String> = emptyList(),
    val kinds: List<String> = emptyList(),
    val animeTypes: List<String> = emptyList(),
    val sortOptions: List<FilterOptionResponse> = emptyList(),
    val playableAvailable: Boolean = false,
)

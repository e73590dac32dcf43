/*
 * Holds catalog filter options; genres, years, qualities and sort options are mutable ArrayLists,
 * while statuses, kinds and anime types default to empty.
 */
package app.anime

import java.util.ArrayList

data class CatalogFilters(
    val genres: ArrayList<String>,
    val years: ArrayList<Int>,
    val qualities: ArrayList<String>,
    val statuses: List<String> = emptyList(),
    val kinds: List<String> = emptyList(),
    val animeTypes: List<String> = emptyList(),
    val sortOptions: ArrayList<String>,
    val playableAvailable: Boolean,
)

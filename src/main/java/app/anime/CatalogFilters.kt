/*
 * Holds catalog filter options; genres, years, qualities and sort options are mutable ArrayLists,
 * while statuses, kinds and anime types default to empty.
 */
package app.anime

import java.util.ArrayList

data class CatalogFilters(
    val genres: List<FilterItem>,
    val years: List<FilterItem>,
    val qualities: List<FilterItem>,
    val statuses: List<FilterItem> = emptyList(),
    val kinds: List<FilterItem> = emptyList(),
    val animeTypes: List<FilterItem> = emptyList(),
    val sortOptions: List<FilterItem>,
    val playableAvailable: Boolean,
)

/*
 * One group of the catalogue's filter panel (FilterScreenContent's panel form): the filter it sets
 * and the key chosen in it, null while the group stands at "Все". filterOptions gives the choices
 * the panel lists for a filter out of the section's filters, selectedFilterKey the one it marks.
 */
package app.player

import app.anime.CatalogFilters
import app.anime.FilterItem
import app.anime.FilterKind

data class FilterGroup(val kind: FilterKind, val selectedKey: String?)

/** A type filter offers the section's kinds, or its anime types where it has no kinds. */
fun filterOptions(kind: FilterKind, filters: CatalogFilters): List<FilterItem> = when (kind) {
    FilterKind.GENRE -> filters.genres
    FilterKind.YEAR -> filters.years
    FilterKind.QUALITY -> filters.qualities
    FilterKind.STATUS -> filters.statuses
    FilterKind.TYPE -> filters.kinds.ifEmpty { filters.animeTypes }
    FilterKind.SORT -> filters.sortOptions
}

/** The sort group has no "Все": with nothing chosen it marks the first sort option. */
fun selectedFilterKey(group: FilterGroup, filters: CatalogFilters): String? =
    group.selectedKey ?: if (group.kind == FilterKind.SORT) filters.sortOptions.firstOrNull()?.value else null

/*
 * The filter panel's rules (FilterScreenContent's panel form): which options a filter offers out of
 * a section's filters, and which key it marks when nothing is chosen.
 */
package app.player

import app.anime.CatalogFilters
import app.anime.FilterItem
import app.anime.FilterKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FilterGroupTest {
    private val sorts = listOf(FilterItem("popular", "Популярные"), FilterItem("new", "Новые"))
    private val animeTypes = listOf(FilterItem("tv", "ТВ"))
    private val filters = CatalogFilters(emptyList(), emptyList(), emptyList(), animeTypes = animeTypes, sortOptions = sorts, playableAvailable = true)

    @Test
    fun aTypeFilterOffersTheAnimeTypesWhereTheSectionHasNoKinds() {
        assertEquals(animeTypes, filterOptions(FilterKind.TYPE, filters))
        val kinds = listOf(FilterItem("movie", "Фильмы"))
        assertEquals(kinds, filterOptions(FilterKind.TYPE, filters.copy(kinds = kinds)))
    }

    @Test
    fun onlyTheSortGroupMarksAnOptionWhenNothingIsChosen() {
        assertEquals("popular", selectedFilterKey(FilterGroup(FilterKind.SORT, null), filters))
        assertEquals("new", selectedFilterKey(FilterGroup(FilterKind.SORT, "new"), filters))
        assertNull(selectedFilterKey(FilterGroup(FilterKind.GENRE, null), filters))
    }
}

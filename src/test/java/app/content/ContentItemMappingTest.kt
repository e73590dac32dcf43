/*
 * The rules the home rows, catalogue pages and search results rest on: a catalogue entry as the
 * server sends it becomes a Movie or a Series with its type, and a section sends year, sort and
 * anime type only where it supports them.
 */
package app.content

import app.anime.CatalogCollection
import app.anime.CatalogFilter
import app.anime.CatalogSection
import app.anime.ContentType
import app.anime.Movie
import app.anime.Series
import app.anime.SeriesStatus
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ContentItemMappingTest {

    /**
     * Parses the text into a generic JSON element first, so each case goes through toContentItem
     * the same way a server entry would.
     */
    private fun item(json: String) = Json.parseToJsonElement(json).toContentItem()

    @Test
    fun listEntriesBecomeMoviesAndSeries() {
        // The unknown "extra" key does not stop the mapping. The comma-separated genre string
        // splits and trims into two genres.
        val series = item("""{"id":"s1","slug":"dark","title":"Тьма","year":2017,"quality":"FHD","type":"series",
            "startYear":2017,"endYear":2020,"seriesStatus":"finished","genre":"драма, фантастика","ratingKP":"8.1","extra":1}""")
        series as Series
        assertEquals(ContentType.SERIES, series.type)
        assertEquals(SeriesStatus.FINISHED, series.status)
        assertEquals(listOf("драма", "фантастика"), series.genres.map { it.name })
        // ratingKP arrives as the string "8.1" and comes out as a Double.
        assertEquals(8.1, series.ratingKP!!, 0.0)

        // Type anime also becomes a Series, but it keeps ContentType.ANIME.
        val anime = item("""{"id":"a1","slug":"a","title":"А","year":2020,"type":"anime","startYear":2020,"seriesStatus":"ongoing"}""")
        assertTrue(anime is Series)
        assertEquals(ContentType.ANIME, anime.type)

        // A cartoon is a Movie. The unparseable "n/a" rating and the blank streamQuality both come
        // out null.
        val cartoon = item("""{"id":"c1","slug":"c","title":"М","year":2019,"type":"cartoon","ratingIMDB":"n/a","streamQuality":" "}""")
        cartoon as Movie
        assertEquals(ContentType.CARTOON, cartoon.type)
        assertNull(cartoon.ratingIMDB)
        assertNull(cartoon.streamQuality)

        // An unlisted type such as documentary falls back to MOVIE, while the string tv-series
        // maps to SERIES.
        assertEquals(ContentType.MOVIE, item("""{"id":"m1","type":"documentary"}""").type)
        assertEquals(ContentType.SERIES, contentTypeOf("tv-series"))
    }

    @Test
    fun sectionsSendOnlyTheFiltersTheySupport() {
        // Support depends on both the filter and the collection. MOVIES takes YEAR in Section but
        // not SORT in POPULAR, and ANIME_TYPE is refused for MOVIES but taken for ANIME.
        assertTrue(CatalogSection.MOVIES.supportsFilter(CatalogFilter.YEAR, CatalogCollection.Section))
        assertFalse(CatalogSection.MOVIES.supportsFilter(CatalogFilter.SORT, CatalogCollection.POPULAR))
        assertFalse(CatalogSection.MOVIES.supportsFilter(CatalogFilter.ANIME_TYPE, CatalogCollection.Section))
        assertTrue(CatalogSection.ANIME.supportsFilter(CatalogFilter.ANIME_TYPE, CatalogCollection.POPULAR))
        // Sections are found by their key string.
        assertEquals(CatalogSection.CARTOONS, CatalogSection.entries.find { it.key == "cartoons" })
    }
}

/*
 * The catalogue sections, one navigation route each (its key is the route's "section" argument).
 * slug is the API path segment (api/{section}, its filters and statuses), type the section that the
 * home rows ask for a collection of, title the header shown above the grid. SectionCatalogViewModel
 * reads the section from its saved state and asks supportsFilter before sending year, sort or anime
 * type.
 */
package app.anime

enum class CatalogSection(
    val key: String,
    val slug: String,
    val type: String,
    val title: String,
    val defaultSort: String,
) {
    MOVIES("movies", "movies", "movies", "Фильмы", "popular"),
    SERIES("series", "series", "series", "Сериалы", "popular"),
    CARTOONS("cartoons", "cartoons", "cartoons", "Мультфильмы", "popular"),
    ANIME("anime", "anime", "anime", "Аниме", "popular"),

    /** Popular series: the home row's "more" target, listed from the series section. */
    POPULAR("popular", "series", "series", "Популярное", "popular"),
    ;

    /**
     * Year and sort exist only on the section's own listing (a collection call takes no sort);
     * the anime type only in the anime section.
     */
    fun supportsFilter(filter: CatalogFilter, collection: CatalogCollection): Boolean = when (filter) {
        CatalogFilter.YEAR, CatalogFilter.SORT -> collection == CatalogCollection.Section
        CatalogFilter.ANIME_TYPE -> this == ANIME
    }
}

/*
 * The filters a catalogue section can offer besides genre, quality and status. CatalogSection
 * tells which of them a section supports for a collection, and SectionCatalogViewModel sends only those.
 */
package app.anime

enum class CatalogFilter {
    YEAR,
    SORT,
    ANIME_TYPE,
}

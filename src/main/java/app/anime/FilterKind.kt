/*
 * The filters of a catalogue section the screen offers: genre, year, quality, status, type and
 * sort. The section screen keeps one of them open at a time and applies the value chosen for it to
 * SectionCatalogViewModel's state (type is the section's kind, or the anime type in the anime
 * section).
 */
package app.anime

enum class FilterKind {
    GENRE,
    YEAR,
    QUALITY,
    STATUS,
    TYPE,
    SORT,
}

/*
 * Which list of a section is shown: the section's own paged listing (Section, api/{section}) or one
 * of its collections (api/{section}/{key}). The catalogue screen opens on POPULAR.
 */
package app.anime

enum class CatalogCollection(val key: String, val label: String) {
    Section("", "Все"),
    POPULAR("popular", "Популярное"),
}

/*
 * Immutable screen state for one catalog section: loading flags, loaded items, the chosen
 * collection and filter selections, pagination, and any error message.
 */
package account

import app.anime.CatalogCollection
import app.anime.CatalogFilters
import app.anime.CatalogSection
import app.anime.Pagination

/**
 * Only section, collection and selectedSort have no defaults, and every other selection starts as
 * null.
 */
data class SectionCatalogUiState(
    val section: CatalogSection,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val items: List<Any> = emptyList<Any>(),
    val collection: CatalogCollection,
    val filters: CatalogFilters? = null,
    val selectedGenre: String? = null,
    val selectedYear: String? = null,
    val selectedQuality: String? = null,
    val selectedStatus: String? = null,
    val selectedKind: String? = null,
    val selectedAnimeType: String? = null,
    val selectedSort: String,
    val pagination: Pagination? = null,
    val error: String? = null,
)

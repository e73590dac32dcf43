/*
 * Holds the watchlist screen's loading flags, items, filter, page and error.
 */
package app.downloads

import app.anime.ContentItem

data class TvWatchlistUiState(
        val isLoading: Boolean,
        val isLoadingMore: Boolean,
        val items: List<ContentItem>,
        val contentType: String?,
        val page: Int,
        val hasMore: Boolean,
        val error: String?
)

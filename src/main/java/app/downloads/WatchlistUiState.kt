/*
 * Holds the watchlist screen's loading flags, items, filter, page and error.
 */
package app.downloads

data class TvWatchlistUiState(
        val isLoading: Boolean,
        val isLoadingMore: Boolean,
        val items: List<Movie>,
        val contentType: String?,
        val page: Int,
        val hasMore: Boolean,
        val error: String?
)

/*
 * Pages through the watchlist by passing the page, the page size (24 by default) and an optional
 * content type straight to the repository.
 */
package app.usecase

import app.content3.WatchlistRepository

class WatchProgressSource(val repository: WatchlistRepository) {
    suspend fun fetchPage(page: Int, pageSize: Int = 24, contentType: String? = null) =
        repository.fetchWatchlistPage(page = page, limit = pageSize, filter = contentType)
}

/*
 * One page of the watchlist as WatchlistRepository.fetchWatchlistPage hands it out: the page
 * number, its titles as ContentItem and whether another page follows. WatchProgressSource.fetchPage
 * returns it.
 */
package app.anime

data class WatchlistPage(
    val page: Int,
    val items: List<ContentItem>,
    val hasMore: Boolean,
)

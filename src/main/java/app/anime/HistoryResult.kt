/*
 * One page of the server's watch history as ProgressRepository.fetchWatchHistory hands it out: the
 * page number, its titles as WatchProgress (mapped by ContinueWatchingMapper) and whether another
 * page follows. ContinueWatchingUseCase.loadRecent returns it.
 */
package app.anime

data class HistoryResult(
    val page: Int,
    val items: List<WatchProgress>,
    val hasMore: Boolean,
)

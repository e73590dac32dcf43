/*
 * Keeps an observable set of watchlisted content ids in step with WatchlistApi and fetches paged
 * watchlist contents. Shared state changes only under one Mutex, while network calls run outside
 * it; each call records the generation at its start and writes its result only if resetWatchlist
 * has not bumped it since. refreshWatchlistIds loads the full set once until the next reset.
 * toggleWatchlist updates the set before the server answers and records the expected state, so a
 * refresh finishing meanwhile keeps the change. Failures are logged and become a no-op or null,
 * while cancellation is rethrown.
 */
package app.content3

import android.util.Log
import app.anime.WatchlistPage
import app.content.toContentItem
import app.network.api.WatchlistApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

class WatchlistRepository(private val api: WatchlistApi) {

    private val watchlistIds = MutableStateFlow<Set<String>>(emptySet())
    val watchlistIdsFlow: StateFlow<Set<String>> = watchlistIds.asStateFlow()
    @Volatile
    private var watchlistLoaded = false
    @Volatile
    private var refreshing = false
    // Bumped on reset so that results of requests started before it are discarded
    private var generation = 0
    private val mutex = Mutex()
    // Content ids with a toggle in flight, mapped to their expected watchlist state
    private val pendingToggles = ConcurrentHashMap<String, Boolean>()
    // Counts toggles whose answer was applied: a refresh that a toggle finished during read the server before it
    private var appliedToggles = 0

    suspend fun resetWatchlist() {
        mutex.withLock {
            generation++
            watchlistIds.value = emptySet()
            watchlistLoaded = false
        }
    }

    suspend fun refreshWatchlistIds() {
        val alreadyLoaded: Boolean
        val startGeneration: Int
        val startToggles: Int
        mutex.withLock {
            // If a refresh is in progress or the set is already loaded, this call returns at once;
            // only the caller that sets refreshing to true goes on to the network.
            alreadyLoaded = watchlistLoaded || refreshing
            if (!alreadyLoaded) refreshing = true
            startGeneration = generation
            startToggles = appliedToggles
        }
        if (alreadyLoaded) return
        try {
            val response = api.getWatchlistIds()
            mutex.withLock {
                if (generation == startGeneration && appliedToggles == startToggles) {
                    // Example: the server returns {a, b} while a toggle adding c and one removing
                    // b are pending, so the published set becomes {a, c}.
                    var newSet = response.contentIds.toSet()
                    // Re-apply toggles still in flight on top of the server's set
                    pendingToggles.forEach { (id, inWatchlist) ->
                        newSet = if (inWatchlist) newSet + id else newSet - id
                    }
                    watchlistIds.value = newSet
                    watchlistLoaded = true
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("WatchlistRepository", "Failed to fetch watchlist ids: ${e.message}")
        } finally {
            // Cleared on every exit, including a discarded result, so a later call can retry while
            // nothing is loaded.
            refreshing = false
        }
    }

    suspend fun fetchWatchlistPage(page: Int, limit: Int, filter: String?): WatchlistPage? {
        return try {
            val response = api.getWatchlist(page, limit, filter)
            // hasMore compares the items covered so far with total: limit 20, page 2 and total 45
            // give 40 < 45, true; page 3 gives 60 < 45, false.
            WatchlistPage(
                page = response.page,
                items = response.items.map { it.toContentItem() },
                hasMore = (response.limit * response.page) < response.total,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("WatchlistRepository", "Failed to fetch watchlist page $page: ${e.message}")
            null
        }
    }

    /**
     * Returns the server's new state, or null when a toggle for the same id is already pending or
     * the request fails.
     */
    suspend fun toggleWatchlist(contentId: String): Boolean? {
        val wasInWatchlist: Boolean
        val startGeneration: Int
        var toggleCompleted = false
        mutex.withLock {
            if (pendingToggles.containsKey(contentId)) return null
            wasInWatchlist = contentId in watchlistIds.value
            pendingToggles[contentId] = !wasInWatchlist
            // Optimistic update before the server answers
            watchlistIds.value = if (contentId in watchlistIds.value) {
                watchlistIds.value - contentId
            } else {
                watchlistIds.value + contentId
            }
            startGeneration = generation
        }
        return try {
            val response = api.toggleWatchlist(contentId)
            mutex.withLock {
                // Dropping the pending entry and applying the server's answer share one lock, so a
                // refresh cannot slip in between and lose this change.
                pendingToggles.remove(contentId)
                toggleCompleted = true
                appliedToggles++
                if (generation == startGeneration) {
                    watchlistIds.value = if (response.isInWatchlist) {
                        watchlistIds.value + contentId
                    } else {
                        watchlistIds.value - contentId
                    }
                }
            }
            response.isInWatchlist
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("WatchlistRepository", "Failed to toggle watchlist for $contentId: ${e.message}")
            // Roll back the optimistic update
            mutex.withLock {
                pendingToggles.remove(contentId)
                toggleCompleted = true
                if (generation == startGeneration) {
                    // Restores the state seen before the early flip, and only if no reset happened
                    // meanwhile.
                    watchlistIds.value = if (wasInWatchlist) {
                        watchlistIds.value + contentId
                    } else {
                        watchlistIds.value - contentId
                    }
                }
            }
            null
        } finally {
            // Covers exits where neither locked block finished, such as cancellation, so the id
            // does not stay pending and block later toggles.
            if (!toggleCompleted) {
                withContext(NonCancellable) {
                    mutex.withLock {
                        pendingToggles.remove(contentId)
                        if (generation == startGeneration) {
                            watchlistIds.value = if (wasInWatchlist) {
                                watchlistIds.value + contentId
                            } else {
                                watchlistIds.value - contentId
                            }
                        }
                    }
                }
            }
        }
    }
}

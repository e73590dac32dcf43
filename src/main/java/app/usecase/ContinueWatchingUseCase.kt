/*
 * Exposes a stream of recent watch progress, a resync routine and paged history fetches, all
 * through the repository; the stream's cutoff is the current time minus 2,592,000,000 ms (30
 * days).
 */
package app.usecase

import app.content3.ProgressRepository
import app.content2.toMediaItem
import kotlinx.coroutines.flow.map

class ContinueWatchingUseCase(private val repository: ProgressRepository) {
    // Unfinished entries watched within the last 30 days, newest first.
    fun cancelOlderThan() = repository.localStore
        .observeRecent(sinceTimestamp = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000))
        .map { entries -> entries.map { it.toMediaItem() } }

    /**
     * Pushes pending changes first, then deletes stale rows, then pulls everything.
     */
    suspend fun resync() {
        repository.syncManager.flushPending()
        repository.localStore.deleteAll()
        repository.syncManager.syncAll()
    }

    suspend fun loadRecent(page: Int, contentType: String? = null) =
        repository.fetchWatchHistory(page = page, limit = 24, type = contentType)
}

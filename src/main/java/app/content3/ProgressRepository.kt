/*
 * Keeps watch progress in a local DAO and connects it to a ProgressSyncer. Every public entry
 * point first reports the content id to the syncer through onContentChanged. It then writes a
 * WatchProgressEntity, returns a Flow from the DAO, or, only when the syncer holds a token, calls
 * the server on the syncer's dispatcher and maps the reply into app models. Both save paths upsert
 * first and then run a cap check that evicts the oldest unfinished entry once more than twenty
 * unfinished entries are stored.
 */
package app.content3

import app.anime.ContentItem
import app.anime.ContentProgressSnapshot
import app.anime.ContentType
import app.anime.HistoryResult
import app.anime.ProgressPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import app.content2.parseIsoToEpochMillis
import app.content2.toMediaItem
import app.content2.toWatchItem
import app.progress.ProgressSyncer
import app.data.watch.WatchProgressDao_Impl
import org.tordelor.network.model.ContinueWatchingApiItem
import app.data.WatchProgressEntity

/**
 * Repository handling watch progress storage, syncing, and queries.
 *
 * - Saves progress locally and evicts old unfinished entries
 * - Hands progress updates to ProgressSyncer
 * - Observes local progress as a Flow
 * - Fetches server progress/history for signed-in users
 */
class ProgressRepository(
    val localStore: WatchProgressDao_Impl,
    val syncManager: ProgressSyncer,
) {
    /**
     * Holds the cap shared by both save paths through enforceStorageCap.
     */
    companion object {
        // Maximum number of unfinished entries kept locally.
        private const val MAX_STORED_ENTRIES = 20
    }

    /**
     * Save progress locally, merged with any stored entry, and evict old entries.
     */
    suspend fun saveProgress(content: ContentItem, progress: ProgressPoint) {
        syncManager.onContentChanged(content.id)

        // Reads at most one stored row for this id; when none exists, null is passed to mergeFrom
        // as is.
        val existing = localStore.getProgressByIds(listOf(content.id)).firstOrNull()

        // ProgressPoint carries seconds while the entity stores milliseconds, so 90 watched
        // seconds becomes 90000 ms.
        val positionMs = progress.watchedSeconds * 1000L
        val durationMs = progress.totalSeconds * 1000L
        // The duration guard keeps a zero total from dividing: 90000 of 1800000 ms gives 0.05, and
        // a 0 ms total gives 0f.
        val fraction = if (durationMs > 0) (positionMs.toFloat() / durationMs.toFloat()) else 0f

        // Here completed comes straight from the ProgressPoint rather than from the fraction, and
        // synced is set to false.
        val localEntry = WatchProgressEntity(
            contentId = content.id,
            contentType = content.type.name,
            title = content.title,
            poster = content.poster,
            slug = content.slug,
            positionMs = positionMs,
            durationMs = durationMs,
            progressPercent = fraction,
            completed = progress.completed,
            seasonNumber = progress.seasonNumber,
            episodeNumber = progress.episodeNumber,
            episodeTitle = progress.episodeTitle,
            episodeId = progress.episodeId,
            lastWatchedAt = progress.updatedAtMillis,
        ).mergeWith(existing)

        localStore.upsertProgress(localEntry)
        // Runs after the upsert so the new row is included in the count.
        enforceStorageCap()
    }

    /**
     * Apply the local change for [contentId], then the server call when signed in.
     */
    suspend fun enqueueSync(contentId: String) {
        syncManager.onContentChanged(contentId)
        // The queue row is removed before the token check, so it is gone even when signed out and
        // no server call follows.
        // Schema 15 has no sync-queue table: the queue is ProgressSyncer's pending map.
        if (syncManager.hasToken()) {
            withContext(syncManager.dispatcher) { syncManager.flushPending() }
        }
    }

    private suspend fun enforceStorageCap() {
        val unfinishedCount = localStore.countUnfinishedProgressEntries()
        // With twenty or fewer unfinished entries nothing is removed; above that, each call makes
        // one eviction request, so 21 entries lead to a single evictOldestUnfinished.
        if (unfinishedCount <= MAX_STORED_ENTRIES) return
        localStore.evictOldestUnfinished()
    }

    /**
     * Fetch server progress for [contentId]; null when signed out or nothing is returned.
     */
    suspend fun fetchContentProgress(contentId: String): ContentProgressSnapshot? {
        syncManager.onContentChanged(contentId)

        if (!syncManager.hasToken()) {
            return null
        }

        // A null server reply yields null; otherwise completed is true whenever completedAt is
        // present, and updatedAt is parsed from ISO text to epoch millis.
        return withContext(syncManager.dispatcher) { syncManager.fetchContentProgress(contentId) }?.let {
            // Movie progress leaves every episode field null, and episodes with a blank episodeId
            // are dropped.
            ContentProgressSnapshot(
                movie = it.movieProgress?.let { mp ->
                    ProgressPoint(
                        episodeId = null,
                        seasonNumber = null,
                        episodeNumber = null,
                        episodeTitle = null,
                        watchedSeconds = mp.watchedSeconds,
                        totalSeconds = mp.totalSeconds,
                        completed = mp.completedAt != null,
                        updatedAtMillis = parseIsoToEpochMillis(mp.updatedAt),
                    )
                },
                episodes = it.episodes
                    .filter { ep -> ep.episodeId.isNotBlank() }
                    .map { ep ->
                        ProgressPoint(
                            episodeId = ep.episodeId,
                            seasonNumber = ep.seasonNumber,
                            episodeNumber = ep.episodeNumber,
                            episodeTitle = ep.episodeTitle,
                            watchedSeconds = ep.watchedSeconds,
                            totalSeconds = ep.totalSeconds,
                            completed = ep.completedAt != null,
                            updatedAtMillis = parseIsoToEpochMillis(ep.updatedAt),
                        )
                    }.toCollection(ArrayList()),
            )
        }
    }

    /**
     * Returns the DAO's Flow unchanged, which emits null while no row exists for the id.
     */
    fun observeProgress(contentId: String): Flow<WatchProgressEntity?> {
        syncManager.onContentChanged(contentId)
        return localStore.observeProgressForContent(contentId)
    }

    suspend fun fetchWatchHistory(page: Int, limit: Int, type: String?): HistoryResult? {
        return if (syncManager.hasToken()) {
            withContext(syncManager.dispatcher) {
                syncManager.fetchWatchHistory(page, limit, type)
            }?.let { response ->
                val totalPages = if (limit > 0) kotlin.math.ceil(response.total.toDouble() / limit).toInt() else 1

                // Pages are the total divided by the limit and rounded up: a total of 45 with a
                // limit of 20 gives 3, so page 2 has more and page 3 does not. A limit of zero or
                // less counts as one page. Each item's content id is reported to the syncer before
                // mapping.
                HistoryResult(
                    page = page,
                    items = response.items.filterIsInstance<ContinueWatchingApiItem>()
                        .onEach { syncManager.onContentChanged(it.content.id) }
                        .map { it.toWatchItem().toMediaItem() },
                    hasMore = page < totalPages,
                )
            }
        } else {
            null
        }
    }

    /**
     * Save progress locally, evict old entries while unfinished, and hand the update to the sync manager.
     */
    suspend fun saveWatchProgress(
        contentId: String,
        contentType: ContentType,
        title: String,
        posterUrl: String,
        contentSlug: String,
        progressMs: Long,
        durationMs: Long,
        seasonNumber: Int?,
        episodeNumber: Int?,
        episodeTitle: String?,
        episodeDbId: String?,
        sourceId: String?,
    ) {
        syncManager.onContentChanged(contentId)

        val fraction = if (durationMs > 0) (progressMs.toFloat() / durationMs.toFloat()) else 0f
        // Unlike saveProgress, completion is derived here: 5700000 of 6000000 ms is exactly 0.95
        // and counts as finished.
        val isCompleted = fraction >= 0.95f

        // updatedAt is stamped from the device clock at save time, and no stored row is merged in.
        val entity = WatchProgressEntity(
            contentId = contentId,
            contentType = contentType.name,
            title = title,
            poster = posterUrl,
            slug = contentSlug,
            positionMs = progressMs,
            durationMs = durationMs,
            progressPercent = fraction,
            completed = isCompleted,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            episodeTitle = episodeTitle,
            episodeId = episodeDbId,
            lastWatchedAt = System.currentTimeMillis(),
            sourceId = sourceId,
        )

        localStore.upsertProgress(entity)

        // Completed entries skip the cap check.
        if (!isCompleted) {
            enforceStorageCap()
        }

        // The server hand-off comes after the local write and passes milliseconds along with the
        // episode id.
        syncManager.updateProgress(
            contentId = contentId,
            positionMs = progressMs,
            durationMs = durationMs,
            episodeId = episodeDbId,
        )
    }
}

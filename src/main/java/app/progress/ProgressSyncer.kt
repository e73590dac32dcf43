/*
 * Keeps the newest watch position for each title or episode in memory and sends it to the server
 * through WatchProgressApi. updateProgress records each position under a content key and launches
 * at most one per-key job in a supervised scope. flushPending and syncWhenReady cancel those jobs
 * and send everything pending in batches. The in-memory maps are read and changed only while
 * stateMutex is held. A pending entry is dropped only after a successful send, and never if a
 * newer value replaced it in the meantime.
 */
package app.progress

import app.continuation.TokenManager
import app.data.watch.WatchProgressDao_Impl
import app.network.api.WatchProgressApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tordelor.network.model.BatchProgressItem
import org.tordelor.network.model.BatchProgressRequest
import org.tordelor.network.model.ContentProgressResponse
import org.tordelor.network.model.WatchHistoryResponse
import org.tordelor.network.model.WatchProgressUpdateRequest
import java.util.Optional
import java.util.concurrent.CancellationException

/**
 * Handles syncing watch progress, keeping pending payloads per content key
 * and one sync job per key.
 */
class ProgressSyncer(
    private val api: WatchProgressApi,
    private val watchProgressDao: WatchProgressDao_Impl,
    private val tokenManager: TokenManager,
    val dispatcher: CoroutineDispatcher,
    exclusions: Optional<Set<String>>,
) {
    /**
     * If the Optional is empty, orElse(null) gives null and the set falls back to empty, so
     * nothing is excluded.
     */
    private val excludedContentIds: Set<String> = exclusions.orElse(null) ?: emptySet()

    // Dedicated scope with SupervisorJob so one failure doesn't cancel others
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    // Track active sync jobs by content key (contentId or contentId:episodeId)
    private val activeJobs = mutableMapOf<String, Job>()

    // Track pending progress payloads by content key
    private val pendingProgress = mutableMapOf<String, ContinueStatus>()

    // Mutexes guarding state mutations, flushing and full syncs
    private val stateMutex = Mutex()
    /**
     * Makes flushPending calls run one after another.
     */
    private val pendingMutex = Mutex()
    /**
     * Makes syncWhenReady and syncAll run one after another.
     */
    private val syncMutex = Mutex()

    // Halts syncing while set
    @Volatile
    private var paused = false

    /**
     * Every public sync entry point returns early when this is false, so no request is made and no
     * state changes without a token.
     */
    fun hasToken(): Boolean = tokenManager.accessToken != null

    /**
     * Builds the same key as updateProgress and mergePendingItems, for example "c1:e2" for an
     * episode or "c1" for a title. Removal after a batch depends on the keys matching.
     */
    private fun ContinueStatus.contentKey(): String =
        if (episodeId != null) {
            "$contentId:$episodeId"
        } else {
            contentId
        }

    /**
     * Retry pending payloads.
     */
    suspend fun flushPending() {
        pendingMutex.lock()
        try {
            // The early return still goes through the finally block, so pendingMutex is always
            // released.
            if (!hasToken()) return

            // Cancels the per-key jobs so they do not send the same payloads while the batch is in
            // flight. It copies the map so the network call runs without holding stateMutex.
            val payloadsToFlush =
                stateMutex.withLock {
                    activeJobs.values.forEach { it.cancel() }
                    activeJobs.clear()
                    pendingProgress.toMap()
                }

            if (payloadsToFlush.isEmpty()) return

            val success =
                withContext(dispatcher) {
                    sendProgressBatches(this@ProgressSyncer, payloadsToFlush.values.toList())
                }

            // On failure every entry stays pending for the next attempt.
            if (success) {
                stateMutex.withLock {
                    payloadsToFlush.forEach { (key, payload) ->
                        if (pendingProgress[key] == payload) {
                            pendingProgress.remove(key)
                        }
                    }
                }
            }
        } finally {
            pendingMutex.unlock()
        }
    }

    fun onContentChanged(contentId: String) {
        excludedContentIds.contains(contentId)
    }

    /**
     * Sync pending progress immediately.
     * Cancels any active jobs and syncs now.
     */
    suspend fun syncWhenReady() {
        if (!hasToken()) return
        if (paused) return

        syncMutex.lock()
        try {
            // Checked again because paused may have changed while this call waited for syncMutex.
            if (paused) return

            withContext(dispatcher) {
                val batch =
                    stateMutex.withLock {
                        val batch = pendingProgress.values.toList()
                        activeJobs.values.forEach { it.cancel() }
                        activeJobs.clear()
                        batch
                    }

                // sendProgressBatches is skipped for an empty batch, so an empty pending map makes
                // no request.
                if (batch.isNotEmpty() && sendProgressBatches(this@ProgressSyncer, batch)) {
                    stateMutex.withLock {
                        batch.forEach {
                            if (pendingProgress[it.contentKey()] == it) {
                                pendingProgress.remove(it.contentKey())
                            }
                        }
                    }
                }
            }
        } finally {
            syncMutex.unlock()
        }
    }

    /**
     * Sync all known watch progress.
     */
    suspend fun syncAll() {
        if (!hasToken()) return

        syncMutex.lock()
        try {
            withContext(dispatcher) {}
        } finally {
            syncMutex.unlock()
        }
    }

    /**
     * The server's progress for one title: its movie position and each episode's (ProgressRepository
     * maps it for ProgressResolver).
     */
    suspend fun fetchContentProgress(contentId: String): ContentProgressResponse? =
        api.getContentProgress(contentId)

    /**
     * One page of the server's watch history, of one content type or, for null, of all.
     */
    suspend fun fetchWatchHistory(page: Int, limit: Int, contentType: String?): WatchHistoryResponse? =
        api.getWatchHistoryByType(page, limit, contentType)

    /**
     * Cancel all active jobs and clear state.
     */
    suspend fun reset() {
        // Holding stateMutex means no per-key job can be between its read and its cleanup while
        // the maps are cleared.
        stateMutex.lock()
        try {
            activeJobs.values.forEach { it.cancel() }
            activeJobs.clear()
            pendingProgress.clear()
            paused = false
        } finally {
            stateMutex.unlock()
        }
    }

    /**
     * Update the progress for a content item and schedule a sync for its key.
     */
    suspend fun updateProgress(
        contentId: String,
        positionMs: Long,
        durationMs: Long,
        episodeId: String?,
    ) {
        if (!hasToken()) return

        val key = if (episodeId != null) "$contentId:$episodeId" else contentId
        // Integer division truncates toward zero, so 90500 ms becomes 90 s and 999 ms becomes 0.
        val positionSeconds = (positionMs / 1000).toInt()
        val durationSeconds = (durationMs / 1000).toInt()

        val position =
            ContinueStatus(
                contentId = contentId,
                episodeId = episodeId,
                lastPositionSeconds = positionSeconds,
                durationSeconds = durationSeconds,
            )

        stateMutex.lock()
        try {
            // The key always holds the latest position, so a job that has not read yet will send
            // this value instead of an older one.
            pendingProgress[key] = position

            // If a job is already running for this key, let it pick up the new progress
            if (activeJobs.containsKey(key)) return

            // The job is registered before stateMutex is released. Its first withLock waits until
            // this call returns, so the job always finds its own entry in activeJobs.
            activeJobs[key] =
                scope.launch {
                    // The payload is read when the job runs, not when it is launched, so several
                    // quick updates collapse into one request.
                    val payload = stateMutex.withLock { pendingProgress[key] }
                    val synced = payload != null && sendWatchProgress(this@ProgressSyncer, payload)
                    stateMutex.withLock {
                        activeJobs.remove(key)
                        // An update that arrived during the send stays pending and is left for a
                        // later flushPending or syncWhenReady.
                        if (synced && pendingProgress[key] == payload) {
                            pendingProgress.remove(key)
                        }
                    }
                }
        } finally {
            stateMutex.unlock()
        }
    }

    companion object {
        internal suspend fun mergePendingItems(
            syncer: ProgressSyncer,
            items: List<BatchProgressItem>,
        ) {
            // Merges batch items into the pending map. putIfAbsent keeps any position already
            // recorded locally for the same key.
            syncer.stateMutex.lock()
            try {
                items.forEach { item ->
                    val key =
                        if (item.episodeId != null) {
                            "${item.contentId}:${item.episodeId}"
                        } else {
                            item.contentId
                        }

                    syncer.pendingProgress.putIfAbsent(
                        key,
                        ContinueStatus(
                            contentId = item.contentId,
                            episodeId = item.episodeId,
                            lastPositionSeconds = item.watchedSeconds,
                            durationSeconds = item.totalSeconds,
                        )
                    )
                }
            } finally {
                syncer.stateMutex.unlock()
            }
        }

        /**
         * Returns true only if every chunk was sent. If a later chunk fails, the result is false
         * even though earlier chunks reached the server, and the caller keeps the whole batch
         * pending.
         */
        suspend fun sendProgressBatches(
            syncer: ProgressSyncer,
            batch: List<ContinueStatus>,
        ): Boolean =
            try {
                val requestItems =
                    batch.map { progress ->
                        BatchProgressItem(
                            contentId = progress.contentId,
                            totalSeconds = progress.durationSeconds,
                            watchedSeconds = progress.lastPositionSeconds,
                            episodeId = progress.episodeId,
                        )
                    }
                // Sends at most 10 items per request. For example, 23 items become three requests
                // of 10, 10 and 3.
                requestItems.chunked(10).forEach { chunk ->
                    syncer.api.updateWatchProgressBatch(BatchProgressRequest(chunk))
                }
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }

        /**
         * Sends one position to either the episode endpoint or the title endpoint, depending on
         * whether episodeId is set. It returns false on any non-cancellation error.
         */
        suspend fun sendWatchProgress(
            syncer: ProgressSyncer,
            progress: ContinueStatus,
        ): Boolean =
            try {
                val request =
                    WatchProgressUpdateRequest(
                        watchedSeconds = progress.lastPositionSeconds,
                        totalSeconds = progress.durationSeconds,
                    )
                val episodeId = progress.episodeId
                if (episodeId != null) {
                    syncer.api.updateEpisodeProgress(progress.contentId, episodeId, request)
                } else {
                    syncer.api.updateWatchProgress(progress.contentId, request)
                }
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
    }
}

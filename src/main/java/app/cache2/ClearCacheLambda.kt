/*
 * Clears cached torrents in one pass and records a ClearResult, but only after the background work
 * confirms it has stopped. First it refuses panics and marks origin work idle. Next it collects
 * the hashes to delete from the cache rows and from downloads, then deletes each one under the
 * metadata mutex. Each deletion step feeds counters that pick the result. The finally block resets
 * the clearing flag, lifts the panic refusal and releases deferred teardown on every exit path,
 * including the early return.
 */
package app.cache2

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.tordelor.common.platform.Platform
import nb.LogLevel

/**
 * Clears the cached torrents (all of them, or only those in [allowedKeys]) and stores the outcome in
 * [resultHolder]. When the background work cannot be stopped, nothing is cleared and [resultHolder] is left as it is.
 */
internal suspend fun clearCache(
    context: AppContext,
    allowedKeys: Set<String>?,
    resultHolder: Ref.ObjectRef<ClearResult>,
) {
    context.panicRefused.set(true)
    context.OriginWorkEpochHolder.value = OriginWorkIdleState
    try {
        // Stop the background work first, waiting at most 30 seconds for it.
        val stopped = withTimeoutOrNull(30_000L) {
            context.TeardownCoordinatorHolder.runBackground2StopIfApplicable(null)
        } ?: false
        if (!stopped) {
            Platform.current().log(
                LogLevel.Warn,
                "TorrentCacheManager",
                "clearCache: background stop NotConfirmed",
                null,
            )
            // Returning here skips every deletion and leaves resultHolder unset, but the finally
            // block still runs.
            return
        }

        val caches = withContext(context.dispatcher) {
            context.DbSeamHolder.torrentCacheQueriesGetAll()
        }.filter { allowedKeys == null || it.infoHash in allowedKeys }
        val dbHashes = caches.map { it.infoHash }.toSet()
        // With allowedKeys present they also stand in for the download hashes; for example,
        // allowedKeys {a, b} with a row only for a deletes a from its row and b with null save
        // path and key.
        val dl = allowedKeys ?: context.DlHolder.downloads.entries.value.mapNotNull { it.infoHash }.toSet()
        // Hashes without a cache row are deleted too, without a save path or metadata key.
        val deletions = (caches.map { Triple(it.infoHash, it.savePath, it.toMetadataKey()) }
                + (dl - dbHashes).map { Triple(it, null, null) })
        var vetoed = 0
        var unconfirmed = false
        deletions.forEach { (infoHash, savePath, metadataKey) ->
            context.metadataMutex.withLock {
                withContext(context.dispatcher) {
                    deleteSingleTorrent(context, infoHash, savePath, metadataKey)
                }
            }.also { step ->
                if (step == ClearStep.VetoedBeforeEngine) ++vetoed
                if (step == ClearStep.Unconfirmed) unconfirmed = true
            }
        }
        Platform.current().log(LogLevel.Info, "TorrentCacheManager", "clearCache: vetoed=$vetoed", null)
        // A veto takes precedence; otherwise bytes-not-confirmed beats a clean pass.
        resultHolder.element = when {
            vetoed > 0 -> ClearResult.Vetoed
            unconfirmed -> ClearResult.NotConfirmed
            else -> ClearResult.Removed
        }
    } finally {
        val clearState = context.clearState
        // The clearing flag is cleared under clearState.lock even when the stop was not confirmed
        // or a deletion threw.
        synchronized(clearState.lock) {
            clearState.clearing = false
        }
        context.panicRefused.set(false)
        // Deferred teardown is released only after panics are allowed again, and it runs on the
        // context dispatcher.
        withContext(context.dispatcher + NonCancellable) {
            context.releaseDeferredTeardown()
        }
    }
}

/*
 * Attaches one caller's progress handler to a shared preparation, waits for its byte source, then
 * detaches the handler and resolves the result through the scheduler.
 */
package app.tvdetails

import app.torrent2.PlaybackSession

/**
 * Awaits `prep`'s shared byte source for one caller. The caller's [onProgress] first receives
 * the progress already buffered by the relay and stays its listener until the byte source
 * settles, so another caller never inherits this one's callback.
 */
internal class PlaybackPreparer(
    private val manager: PreparationScheduler,
    private val prep: GetAnimeFiltersContinuation,
    private val engine: () -> Unit,
    private val showStorage: PlaybackSession,
    private val request: PreparationTarget,
) : FiltersResponseCompanion {
    suspend fun prepareTarget(onProgress: SeasonLaunchAction): FiltersResponseCompanion {
        val relay = prep.progressRelay
        // Replaying the buffer and installing the listener under one monitor means a writer that
        // also locks the relay cannot slip an update between the two steps.
        synchronized(relay) {
            val buffered = relay.buffered
            for (index in 0 until buffered.size) {
                onProgress(buffered[index])
            }
            relay.listener = onProgress
        }
        val result = try {
            prep.byteSource.p()
        } finally {
            synchronized(relay) {
                relay.listener = null
            }
        }
        synchronized(manager.lock) {
            if (manager.activePreparation === prep) {
                manager.activePreparation = null
            }
        }
        return manager.resolveJob(prep, result, engine, showStorage, request)
    }
}

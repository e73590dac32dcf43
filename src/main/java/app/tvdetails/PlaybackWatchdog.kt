/*
 * View-model helpers: collect the cache store's updates for a title, and abandon playback stuck
 * preparing.
 */
package app.tvdetails

import android.util.Log
import app.anime.Preparing
import kotlinx.coroutines.delay

suspend fun TvDetailsViewModel.collectContinueWatching(contentId: String) {
    val cache = cacheStore
    cache.observe(contentId).collect(TvDetailsCollector(this, 3))
}

/** Gives up on playback that is still preparing after 30 s. */
suspend fun TvDetailsViewModel.watchDegradedPlayback(contentId: String) {
    delay(30000L)
    // If the episode changed during the delay, this watchdog is stale, so it does nothing.
    if (!isCurrentEpisode(contentId)) {
        return
    }
    if (playbackLedger.value is Preparing) {
        Log.e("TvDetailsViewModel", "Degraded playback never reached ready in 30000 ms")
        onPlaybackRefused("Не удалось начать воспроизведение", false)
        // Clears the watchdog's own job and target before resetting everything.
        idleWatchdogJob?.cancel(null)
        idleWatchdogTarget = null
        clearAll()
    }
}

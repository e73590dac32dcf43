/*
 * Sends a "torrent_demand" playback event for a content id without blocking the caller. Each call
 * launches its own coroutine on the given dispatcher, and any failure is caught and logged rather
 * than thrown.
 */
package app.torrent3

import app.network.api.ContentApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.tordelor.network.model.PlaybackEventRequest

class TorrentDemandReporter(private val api: ContentApi, dispatcher: CoroutineDispatcher) {

    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    fun sendDemand(contentId: String) {
        scope.launch {
            runCatching {
                api.postPlaybackEvents(PlaybackEventRequest("torrent_demand", contentId, null))
            }.onFailure { e ->
                android.util.Log.w("TorrentDemand", "sendDemand($contentId) failed: ${e.message}", e)
            }
        }
    }
}

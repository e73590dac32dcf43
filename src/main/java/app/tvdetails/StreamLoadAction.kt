/*
 * Publishes a loaded HLS playlist to the view model, but only while the request it was started for
 * is still current. invoke first checks requestedId against elapsedMsState, the errorFlow2 flag
 * and, when present, that activeCall is still this streamRequest. If any check fails it returns
 * false and changes nothing. Otherwise it tags the request with the playlist tracks, records the
 * URL and the cached request, and announces the swap. Last, it passes config to onComplete and
 * returns true.
 */
package app.tvdetails

import app.anime.StreamInfo
import app.cache3.PollSession
import app.content.CustomItem
import content.Visibility
import content.withVisibility

class StreamLoadAction(
    val requestedId: Long,
    val player: TvDetailsViewModel,
    val streamRequest: StreamRequest?,
    val playlist: StreamInfo,
    val url: String,
    val isCasting: Boolean,
    val streamInfo: LaunchKind,
    val autoPlay: Boolean,
    val trackInfo: PollSession,
    val position: Long,
    val onAdStart: (() -> Unit)?,
    val loadingState: TimedValue,
    val config: CustomItem,
    val onComplete: (CustomItem) -> Unit
) {
    suspend fun kotlinx.coroutines.CoroutineScope.invoke(): Boolean {
        // Check that the active context is still good
        if (requestedId != player.elapsedMsState.value || !player.errorFlow2.value) {
            return false
        }
        if (streamRequest != null
            && player.activeCall != streamRequest
        ) {
            return false
        }
        if (streamRequest != null) {
            streamRequest.protocol = "hls"
            streamRequest.tracks = playlist.nodes
        }

        player.activeKeys.add(url)
        // While casting, adState is cleared to null instead of holding a new CacheRequest.
        player.adState = if (isCasting) null else CacheRequest(
            "hls",
            streamInfo,
            url,
            autoPlay,
            trackInfo,
            position,
            streamRequest
        )

        player.activePlayback?.let {
            // Only the playback of the same generation is tagged, and its sourceHandle source
            // takes precedence over progress.
            if (it.generation == requestedId) {
                val activeSource = it.sourceHandle?.source ?: it.progress
                if (activeSource?.sourceId == "hls") {
                    it.mimeType = "hls"
                }
            }
        }

        if (streamInfo.switchTarget != null) {
            player.hasPendingSwitch = true
        }
        player.onHlsSwapPublished(
            playlist, autoStart = !isCasting, hasAdBreak = onAdStart != null
        )
        player.hlsState = loadingState
        config.apply {
            if (onAdStart != null) {
                player.handPickActive = true
                // While casting this is null; otherwise it is the resolved track title, wrapped
                // with Gone visibility.
                player.lastEpisodeId =
                    if (!isCasting) withVisibility(Visibility.Gone, player.resolveTrackTitle(url, this))
                    else null
                onAdStart()
            }
        }
        onComplete(config)
        return true
    }

}

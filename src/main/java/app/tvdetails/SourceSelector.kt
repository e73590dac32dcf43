/*
 * Handles a pick from the chooser that SourceListBuilder set up. A pick is ignored unless this
 * selector's job is both the player's cacheDismissJob and active. "hls" switches the episode to
 * HLS and republishes subtitles. A playable id starts playback with the settings captured at
 * construction. A known pingaFallbacks id only changes the selected label. Both playing branches
 * cancel the job and the timers first.
 */
package app.tvdetails

import app.anime.StreamInfo
import app.anime.TorrentCandidate
import app.content.CustomItem
import app.anime.HlsStream as FilePreference
import app.content.ResumeState
import app.preparation.ChannelHolder
import app.preparation.SourceSelector as PlaybackOptions
import kotlinx.coroutines.Job

/**
 * Reacts to the user's pick in the source chooser: switches to the HLS entry,
 * starts playback of a listed candidate, or only selects an already known source.
 */
class SourceSelector(
    private val player: TvDetailsViewModel,
    private val stateHolder: Job,
    private val sourcesById: LinkedHashMap<String, TorrentCandidate>,
    private val hlsSource: CustomItem?,
    private val torrent: StreamInfo?,
    private val preferred: List<TorrentCandidate>?,
    private val fallback: List<TorrentCandidate>?,
    private val autoSelect: Boolean,
    private val videoUrl: String?,
    private val episodeIndex: Int?,
    private val playbackOptions: PlaybackOptions,
    private val subtitleConfig: PreparationBookmark,
    private val title: String?,
    private val referer: String?,
    private val streamRequest: FilePreference?,
    private val requestHeaders: LoadRequest,
    private val tagFilter: ResumeState,
    private val onResult: () -> Unit,
    private val knownIds: LinkedHashSet<String>,
    private val sourceRegistry: ChannelHolder,
) : (String) -> Unit {
    override fun invoke(id: String) {
        // Act only for the chooser whose job is still the current one and active.
        if (player.cacheDismissJob !== stateHolder) return
        if (!stateHolder.isActive) return
        // Null for "hls", for known ids and for unknown ids; an id matching no branch does
        // nothing.
        val source = sourcesById[id]
        when {
            id == "hls" && hlsSource != null -> {
                // Cancelling first makes the isActive check reject any further pick from this
                // chooser.
                stateHolder.cancel(null)
                player.cancelTimers()
                // Throws when torrent is null; SourceListBuilder creates hlsSource only when
                // torrent is non-null.
                checkNotNull(torrent)
                player.swapEpisode(torrent, switchHls = true)
                player.publishSubtitles(preferred ?: fallback, hlsSource, autoSelect)
            }

            source != null -> {
                stateHolder.cancel(null)
                player.cancelTimers()
                player.beginPlayback(
                    videoUrl = videoUrl,
                    autoSelect = autoSelect,
                    episodeIndex = episodeIndex,
                    playbackOptions = playbackOptions,
                    subtitleConfig = subtitleConfig,
                    hlsOffered = ProgressVerdict(fallback),
                    title = title,
                    referer = referer,
                    torrent = torrent,
                    streamRequest = streamRequest,
                    preferred = preferred ?: fallback,
                    requestHeaders = requestHeaders,
                    tagFilter = tagFilter,
                    source = source,
                    onResult = onResult,
                )
            }

            // The job is not cancelled here, so the chooser keeps accepting picks.
            id in knownIds -> {
                // An already listed source: only switch the selected source id.
                player.sourceLabel = id
                sourceRegistry.channel.trySend(id)
            }
        }
    }
}

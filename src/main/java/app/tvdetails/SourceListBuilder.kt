/*
 * Turns one preferred candidate and its fallback lists into the source chooser's labels and
 * installs the matching pick handler on the view model. Fallbacks are merged, deduplicated by
 * sourceId and trimmed to the free slots. An HLS entry is added when the stream has boundaries and
 * a stream request exists. Before returning the labels, the builder stores a SourceSelector as
 * player.sourcePickerCallbacks. That selector gets the playable-source map and the pingaFallbacks
 * id set built here, so a later pick is resolved against exactly these lists.
 */
package app.tvdetails

import app.anime.StreamInfo
import app.anime.TorrentCandidate
import app.content.CustomItem
import app.anime.HlsStream as FilePreference
import app.content.ResumeState
import app.content.TorrentCandidateHolder
import app.content.TrackLabels
import app.preparation.ChannelHolder
import app.preparation.SourceSelector as PlaybackOptions
import kotlinx.coroutines.Job

/**
 * Builds the source chooser's entries from the preferred candidate and its
 * fallbacks, and installs the [SourceSelector] that reacts to the user's pick.
 */
class SourceListBuilder(
    private val torrent: StreamInfo?,
    private val extraSources: List<TorrentCandidate>,
    private val player: TvDetailsViewModel,
    private val streamRequest: FilePreference?,
    private val stateHolder: Job,
    private val preferredSources: List<TorrentCandidate>?,
    private val fallbackSources: List<TorrentCandidate>?,
    private val autoSelect: Boolean,
    private val videoUrl: String?,
    private val episodeIndex: Int?,
    private val playbackOptions: PlaybackOptions,
    private val subtitleConfig: PreparationBookmark,
    private val title: String?,
    private val referer: String?,
    private val requestHeaders: LoadRequest,
    private val tagFilter: ResumeState,
    private val onResult: () -> Unit,
    private val sourceRegistry: ChannelHolder,
) : (TorrentCandidate, List<TorrentCandidate>, List<TorrentCandidate>) -> Map<String, String> {
    override operator fun invoke(
        preferred: TorrentCandidate,
        pingaFallbacks: List<TorrentCandidate>,
        otherFallbacks: List<TorrentCandidate>,
    ): Map<String, String> {
        // The HLS entry exists only when streamRequest is non-null and torrent is non-null with
        // non-empty boundaries; when it is null the labels come from buildLabels further down.
        val hlsCustomItem = streamRequest
            ?.takeIf { torrent != null && torrent.boundaries.isNotEmpty() }
            ?.let { CustomItem(it) }

        // At most three entries besides the preferred one; the HLS entry takes one of them.
        val remainingSlots = 3 - (if (hlsCustomItem != null) 1 else 0)
        // The first occurrence of each sourceId wins, in the order pingaFallbacks, otherFallbacks,
        // extraSources. For example, with HLS (2 slots) and candidates A, B, A, C where B has a
        // blank quality, the result is A, C.
        val alternatives = buildList {
            val seen = HashSet<String>()
            for (candidate in pingaFallbacks + otherFallbacks + extraSources) {
                if (seen.add(candidate.sourceId)) add(candidate)
            }
        }
            .filter { it.sourceId != preferred.sourceId && it.quality.isNotBlank() }
            .take(remainingSlots)

        // These pingaFallbacks ids become knownIds, so picking one of them only switches the
        // selected id instead of starting playback.
        val selectedIds = LinkedHashSet<String>()
        for (candidate in pingaFallbacks) selectedIds.add(candidate.sourceId)

        // Playable entries keep the alternatives' order and leave out pingaFallbacks ids, so no id
        // is both playable and known.
        val sources = LinkedHashMap<String, TorrentCandidate>()
        for (candidate in alternatives) {
            if (candidate.sourceId !in selectedIds) sources[candidate.sourceId] = candidate
        }

        // This replaces any earlier selector; a selector acts only while its stateHolder is still
        // the player's cacheDismissJob.
        player.sourcePickerCallbacks = SourceSelector(
            player = player,
            stateHolder = stateHolder,
            sourcesById = sources,
            hlsSource = hlsCustomItem,
            torrent = torrent,
            preferred = preferredSources,
            fallback = fallbackSources,
            autoSelect = autoSelect,
            videoUrl = videoUrl,
            episodeIndex = episodeIndex,
            playbackOptions = playbackOptions,
            subtitleConfig = subtitleConfig,
            title = title,
            referer = referer,
            streamRequest = streamRequest,
            requestHeaders = requestHeaders,
            tagFilter = tagFilter,
            onResult = onResult,
            knownIds = selectedIds,
            sourceRegistry = sourceRegistry,
        )

        if (hlsCustomItem == null) {
            return TrackLabels.buildLabels(preferred, alternatives)
        }
        // With HLS, candidates are wrapped so they can share one list with the CustomItem, which
        // is placed after all alternatives.
        val preferredHolder = TorrentCandidateHolder(preferred)
        val alternativeHolders = alternatives.map { TorrentCandidateHolder(it) }
        return TrackLabels.buildEntries(preferredHolder, alternativeHolders + hlsCustomItem)
    }

}

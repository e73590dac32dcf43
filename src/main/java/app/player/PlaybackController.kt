/*
 * Takes the details screen's hand-off (TvDetailsViewModel.handOff) and plays it: it asks the
 * backend for the title's or episode's stream (ContentApi getStream / getEpisodeStream: node URLs
 * and their token), starts TvPlayerState on the first node at the hand-off's resume position,
 * fetches the stream again when a node refuses the token, saves the position through
 * ProgressRepository (locally and, through ProgressSyncer, to the server) whenever TvPlayerState
 * reports it, and after a series episode ends lets the countdown start the next one (the next and
 * previous episode keys start them at once). Ten seconds watched send the server a "view" playback
 * event for the title or episode. The audio and
 * subtitle tracks chosen in the tracks panel are kept per title (and season) in its
 * TrackPreferenceStore (TrackPreferences: the title's player preferences on the server) and chosen
 * again when the title plays next. A title with no stream node but torrent sources is reported to
 * the server as wanted (TorrentDemandReporter, a "torrent_demand" playback event) and plays from
 * them: TorrentSourceSelector opens a candidate through the torrent engine and TvPlayerState plays
 * its file (an episode started from the player, next or previous, with its own sources, fetched
 * here); the session is closed when playback stops or moves on. Leaving the player while a
 * torrent plays hands its candidate to BackgroundDownloader ("Докачка после выхода"): the film goes
 * on downloading in the service when the setting allows it, listed in the Downloads tab with the
 * position it was left at. PlayerScreen shows the controller that started last (current).
 */
package app.player

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import app.anime.Episode
import app.anime.Series
import app.anime.TorrentCandidate
import app.content3.ProgressRepository
import app.network.api.ContentApi
import app.download.DownloadSubject
import app.preparation.TorrentSourceSelector
import app.torrent.download.BackgroundDownloader
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentFile
import app.torrent2.TorrentStreamRequest
import app.torrent2.TorrentSession
import app.tvdetails.PlaybackHandOff
import app.torrent3.TorrentDemandReporter
import app.tvdetails.ResumeTarget
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.tordelor.network.model.PlaybackEventRequest
import org.tordelor.network.model.StreamResponse
import settings.toSourceEntity

class PlaybackController(
    private val context: Context,
    private val api: ContentApi,
    private val progressRepository: ProgressRepository,
    private val preferences: TrackPreferenceStore? = null,
    private val demand: TorrentDemandReporter? = null,
    private val selector: TorrentSourceSelector? = null,
    private val downloader: BackgroundDownloader? = null,
) {
    /** The running player, null before start and after stop. */
    val state = mutableStateOf<TvPlayerState?>(null)

    /** What is playing now (the hand-off, or the next episode after a countdown). */
    val playing = mutableStateOf<PlaybackHandOff?>(null)

    /** The episode the countdown leads to (shown on NextEpisodeCard); null when none follows. */
    val nextEpisode = mutableStateOf<Episode?>(null)

    /** Shown on the player screen when the stream could not be had. */
    val failure = mutableStateOf<String?>(null)

    private val scope = MainScope()

    /** The torrent session playing now; null for node playback. */
    private var torrent: TorrentSession? = null

    /** The fetch of the stream or torrent source that start began; cancelled by stop and by the next start. */
    private var loading: Job? = null

    fun start(handOff: PlaybackHandOff) {
        current = this
        playing.value = handOff
        failure.value = null
        val playerState = state.value ?: TvPlayerState(context).also { state.value = it }
        playerState.onProgress.value = { positionMs, durationMs -> scope.launch { save(handOff, positionMs, durationMs) } }
        // Ten seconds watched count as a view of the title (or episode): a "view" playback event.
        playerState.viewEvents.value = ProgressTracker {
            scope.launch { runCatching { api.postPlaybackEvents(PlaybackEventRequest("view", handOff.item.id, handOff.episode?.id)) } }
        }
        playerState.onRefreshToken.value = {
            scope.launch { runCatching { fetchStream(handOff) }.onSuccess { playerState.refreshToken(it.token) } }
        }
        val next = nextEpisode(handOff)
        nextEpisode.value = next?.second
        playerState.onNextEpisode.value = next?.let { (season, episode) ->
            { start(handOff.copy(episode = episode, resume = ResumeTarget(season, episode.number, 0L), sources = emptyList())) }
        }
        playerState.onPreviousEpisode.value = nextEpisode(handOff, -1)?.let { (season, episode) ->
            { start(handOff.copy(episode = episode, resume = ResumeTarget(season, episode.number, 0L), sources = emptyList())) }
        }
        val seasonNumber = handOff.resume.seasonNumber.takeIf { handOff.episode != null }
        playerState.callbackState.value = { audio, subtitle ->
            scope.launch { preferences?.save(handOff.item.id, seasonNumber, audio, subtitle) }
        }
        loading?.cancel()
        loading = scope.launch {
            // Loaded first: once a source is chosen nothing suspends until the session played before is let go.
            preferences?.load(handOff.item.id, seasonNumber)?.let { (audio, subtitle) ->
                playerState.preferredAudio.value = audio
                playerState.preferredSubtitle.value = subtitle
            }
            val stream = try {
                fetchStream(handOff)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("TvVideoPlayer", "No stream for ${handOff.item.id}: ${e.message}")
                null
            }
            // An episode started here (next, previous) comes without the details screen's sources: its own are fetched.
            val sources = if (stream == null && handOff.sources.isEmpty() && handOff.episode != null) episodeSources(handOff) else handOff.sources
            // Without a node the title plays only from its torrents: the server is told it is wanted.
            if (stream == null && sources.isNotEmpty()) demand?.sendDemand(handOff.item.id)
            val session = if (stream == null && sources.isNotEmpty()) selector?.select(sources) else null
            // The session played before (the previous episode's) is let go once the new source is set.
            val previous = torrent
            torrent = session
            if (stream == null && session == null) {
                previous?.let { selector?.closeSession(it) }
                failure.value = "Видео недоступно"
                return@launch
            }
            if (session != null) {
                playerState.play(session, handOff.resume.positionMs)
            } else if (stream != null) {
                playerState.play(NodeMedia(stream.nodes.map { it.url }, stream.token), handOff.resume.positionMs)
            }
            previous?.let { selector?.closeSession(it) }
        }
    }

    private suspend fun fetchStream(handOff: PlaybackHandOff): StreamResponse {
        val episode = handOff.episode
        return if (episode != null) api.getEpisodeStream(handOff.item.id, episode.id, null) else api.getStream(handOff.item.id, null)
    }

    /** The torrent sources of the hand-off's episode; none when the server gives none. */
    private suspend fun episodeSources(handOff: PlaybackHandOff): List<TorrentCandidate> = try {
        api.getSeriesSources(handOff.item.id, handOff.episode!!.id, null).items.map { it.toSourceEntity() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("TvVideoPlayer", "No sources for ${handOff.episode?.id}: ${e.message}")
        emptyList()
    }

    /** The episode after the hand-off's one in the series' season order (before it for -1), with its season number. */
    private fun nextEpisode(handOff: PlaybackHandOff, step: Int = 1): Pair<Int, Episode>? {
        val series = handOff.item as? Series ?: return null
        val current = handOff.episode ?: return null
        val all = series.seasons.flatMap { season -> season.episodes.map { season.number to it } }
        val index = all.indexOfFirst { it.second.id == current.id }
        return if (index >= 0) all.getOrNull(index + step) else null
    }

    private suspend fun save(handOff: PlaybackHandOff, positionMs: Long, durationMs: Long) {
        // No report is saved before the duration is known (Media3 gives a negative one), as TvPlayerState.report() skips it.
        if (durationMs <= 0L) return
        val item = handOff.item
        val episode = handOff.episode
        progressRepository.saveWatchProgress(
            item.id, item.type, item.title, item.poster.orEmpty(), item.slug, positionMs, durationMs,
            handOff.resume.seasonNumber, episode?.number, episode?.title, episode?.id, null,
        )
    }

    /**
     * Leaves playback: the last position is saved and the player released. A torrent that played
     * goes on downloading after the exit, from its start, when BackgroundDownloader lets it.
     */
    fun stop() {
        loading?.cancel()
        loading = null
        val handOff = playing.value
        val positionMs = state.value?.player?.currentPosition
        val candidate = torrent?.let { selector?.picks?.get(it) }
        state.value?.release()
        state.value = null
        playing.value = null
        closeTorrent()
        if (handOff != null && candidate != null) downloader?.startDownload(
            TorrentStreamRequest("", TorrentFile(candidate.torrentUrl, candidate.torrentMetadata), candidate.fileIndex, OwnerPurpose.Download, 0L, null, null),
            DownloadSubject(
                handOff.item.slug, handOff.item.type, handOff.item.title, handOff.item.poster,
                handOff.resume.seasonNumber.takeIf { handOff.episode != null }, handOff.episode?.number, handOff.episode?.title, positionMs,
            ),
            null,
        )
    }

    private fun closeTorrent() {
        torrent?.let { selector?.closeSession(it) }
        torrent = null
    }

    companion object {
        /** The controller that started last; the player screen shows it. */
        var current: PlaybackController? = null
    }
}

/**
 * Where the audio and subtitle labels chosen for a title (a series per season) are kept: load
 * gives (audio, subtitle), null for none.
 */
interface TrackPreferenceStore {
    suspend fun load(contentId: String, seasonNumber: Int?): Pair<String?, String?>

    suspend fun save(contentId: String, seasonNumber: Int?, audio: String?, subtitle: String?)
}

/*
 * The details screen's view model. It loads a title by slug and type (ContentApi's by-slug call for
 * the type, then the other types), its similar titles, the seasons and episodes of a series, the
 * watch progress of each episode (ProgressResolver pulls the server's progress into Room; the local
 * row of the title is laid over it), the torrent sources of the title or the chosen episode, and
 * whether the title is in the watchlist (WatchlistRepository, toggled from the screen). Pressing
 * play or continue does not start anything here: play() puts a PlaybackHandOff in handOff, the
 * point where the player takes the title, episode, position and sources.
 */
package app.tvdetails

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.anime.ContentItem
import app.anime.ContentType
import app.anime.Episode
import app.anime.EpisodeAvailability
import app.anime.Genre
import app.anime.HlsStream
import app.anime.Movie
import app.anime.ProgressPoint
import app.anime.Season
import app.anime.Series
import app.anime.StreamInfo
import app.anime.SeriesStatus
import app.anime.TorrentCandidate
import app.anime.VideoQuality
import app.content.CustomItem
import app.content.ResumeState
import app.content.contentTypeOf
import app.content.toContentItem
import app.content3.ProgressRepository
import app.content3.toAnimeDetails
import app.content3.toMovieDetail
import app.content3.toSeason
import app.content3.toSeriesModel
import app.content3.WatchlistRepository
import app.network.api.ContentApi
import app.preparation.SourceFailureReason
import app.preparation.SourceSelector as PlaybackPurpose
import app.preparation.TorrentSourceSelector
import app.player.ui.UiDispatcher
import app.state.PageState
import app.torrent2.TorrentSession
import app.usecase.ProgressResolver
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import org.tordelor.network.model.AnimeDetailResponse
import org.tordelor.network.model.EpisodeResponse
import org.tordelor.network.model.MovieDetailResponse
import org.tordelor.network.model.SeasonResponse
import org.tordelor.network.model.SeriesDetailResponse
import playback.Tag
import retrofit2.HttpException
import settings.toSourceEntity

/**
 * What the player gets when play or continue is pressed: the title, the episode, where to start, the
 * sources, and whether to start playing and at what speed (as the last playback stood).
 */
data class PlaybackHandOff(
    val item: ContentItem,
    val episode: Episode?,
    val resume: ResumeTarget,
    val sources: List<TorrentCandidate>,
    val state: ResumeState = ResumeState(),
)

@HiltViewModel
class TvDetailsViewModel @Inject constructor(
    val api: ContentApi,
    val progressRepository: ProgressRepository,
    val watchlistRepository: WatchlistRepository,
    savedStateHandle: SavedStateHandle,
    /** Opens the torrent candidates of a title that plays from its torrents (the player takes it with the hand-off). */
    val sourceSelector: TorrentSourceSelector? = null,
    /** Goes on downloading the torrent the player leaves (the player route takes it with the selector). */
    val downloader: app.torrent.download.BackgroundDownloader? = null,
) : ViewModel() {
    private val progressResolver = ProgressResolver(progressRepository)

    val uiState = MutableStateFlow<DetailsState>(DetailsLoading)
    val seasons = MutableStateFlow<List<Season>>(emptyList())
    /** The season shown in the episode list. */
    val linkedProgressState = MutableStateFlow<Int?>(null)
    /** True while the episodes of the season on screen are being fetched. */
    val linkedMediaKey = MutableStateFlow(false)
    /** Seasons whose episodes are being fetched; a failed fetch moves its season to failedSeasons. */
    val loadingSeasons: MutableSet<Int> = mutableSetOf()
    val failedSeasons: MutableSet<Int> = mutableSetOf()
    /** Watch progress per episode id; a film's own progress is under the key "". */
    val progressMap = MutableStateFlow<Map<String, ProgressPoint>>(emptyMap())
    /** The same progress per episode id as the player's resume reads it: share watched, position, duration. */
    val playerEvents = MutableStateFlow<Map<String, EpisodeProgress>>(emptyMap())
    val sources = MutableStateFlow<List<TorrentCandidate>>(emptyList())
    val selectedEpisode = MutableStateFlow<Episode?>(null)
    val handOff = MutableStateFlow<PlaybackHandOff?>(null)
    /** True when the server refused the title for this region (HTTP 451) at the last load. */
    val regionBlocked = MutableStateFlow(false)

    val isFavorite: StateFlow<Boolean> = combine(watchlistRepository.watchlistIdsFlow, uiState) { ids, state ->
        (state as? Success)?.content?.id?.let { it in ids } == true
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val currentItem: ContentItem? get() = (uiState.value as? Success)?.content

    var detailsJob: Job? = null

    // The tv_details/{slug}?season={season}&type={type} route's arguments; the season may come as text.
    init {
        savedStateHandle.get<String>("slug")?.let { slug ->
            load(slug, savedStateHandle.get<String>("type")?.let(::contentTypeOf), savedStateHandle.get<Any>("season")?.toString()?.toIntOrNull())
        }
    }

    /** Loads a title; the requested type's endpoint is asked first, then the others (404 moves on). */
    fun load(slug: String, type: ContentType? = null, season: Int? = null) {
        detailsJob?.cancel()
        uiState.value = DetailsLoading
        regionBlocked.value = false
        detailsJob = viewModelScope.launch {
            try {
                val item = fetchDetails(slug, type)
                val similar = runCatching { fetchSimilar(item) }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
                uiState.value = Success(item, similar, emptyList(), null, false, false)
                watchlistRepository.refreshWatchlistIds()
                refreshProgress()
                if (item is Series) {
                    seasons.value = item.seasons
                    // The season is found by the episode id: the progress records may not carry it.
                    val lastId = progressMap.value.values.filter { it.episodeId != null }.maxByOrNull { it.updatedAtMillis }?.episodeId
                    val resumeSeason = item.seasons.firstOrNull { s -> s.episodes.any { it.id == lastId } }?.number
                    val first = season ?: resumeSeason ?: item.featuredSeason ?: item.seasons.firstOrNull()?.number
                    item.seasons.firstOrNull { it.number == first }?.let { applySeason(it) }
                } else {
                    loadSources(null)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("TvDetailsViewModel", "Error loading $slug: ${e.message}")
                regionBlocked.value = (e as? HttpException)?.code() == 451
                uiState.value = ErrorResult("Не удалось загрузить: ${e.message}")
            }
        }
    }

    fun retry(slug: String) = load(slug, currentItem?.type)

    /**
     * A swap to source [sourceId] (a load started by [origin]) failed: the torrent session of its
     * request is let go and what plays goes on (NavContentLambda selector 2 forwards it here).
     */
    fun handleSwapFailure(sourceId: String, origin: LaunchKind, request: StreamRequest) {
        Log.w("TvDetailsViewModel", "Swap to $sourceId ($origin) failed")
        releaseSession(request, false)
    }

    private suspend fun fetchDetails(slug: String, type: ContentType?): ContentItem {
        val order = listOfNotNull(type) + ContentType.entries.filter { it != type }
        var last: Exception? = null
        for (t in order) {
            try {
                return when (t) {
                    ContentType.MOVIE -> api.getMovieBySlug(slug).toMovieDetail()
                    ContentType.CARTOON -> api.getCartoonBySlug(slug).toMovieDetail()
                    ContentType.SERIES -> api.getSeriesBySlug(slug).toSeriesModel()
                    ContentType.ANIME -> api.getAnimeBySlug(slug).toAnimeDetails()
                }
            } catch (e: HttpException) {
                if (e.code() != 404) throw e
                last = e
            }
        }
        throw last ?: IllegalStateException(slug)
    }

    private suspend fun fetchSimilar(item: ContentItem): List<ContentItem> = when (item.type) {
        ContentType.MOVIE -> api.getSimilarMovies(item.id, 12)
        ContentType.CARTOON -> api.getSimilarCartoons(item.id, 12)
        ContentType.SERIES -> api.getSimilarSeries(item.id, 12)
        ContentType.ANIME -> api.getSimilarAnime(item.id, 12)
    }.items.map { (it as JsonElement).toContentItem() }

    /** Episode progress from the server (pulled into Room on the way), with the local row of this title laid over it. */
    suspend fun refreshProgress() {
        val item = currentItem ?: return
        val remote = runCatching { progressResolver.resolveProgress(item) }.getOrNull()
        val map = LinkedHashMap<String, ProgressPoint>()
        remote?.movie?.let { map[""] = it }
        remote?.episodes?.forEach { p -> p.episodeId?.let { map[it] = p } }
        progressRepository.observeProgress(item.id).first()?.let { local ->
            val key = local.episodeId.orEmpty()
            val known = map[key]
            if (known == null || known.updatedAtMillis <= local.lastWatchedAt) {
                map[key] = ProgressPoint(
                    local.episodeId, local.seasonNumber, local.episodeNumber, local.episodeTitle,
                    (local.positionMs / 1000).toInt(), (local.durationMs / 1000).toInt(), local.completed, local.lastWatchedAt,
                )
            }
        }
        progressMap.value = map
        playerEvents.value = map.mapValues { (_, p) ->
            val percent = if (p.completed) 1f else if (p.totalSeconds > 0) p.watchedSeconds.toFloat() / p.totalSeconds else 0f
            EpisodeProgress(percent, p.watchedSeconds * 1000L, p.updatedAtMillis, p.totalSeconds * 1000L)
        }
    }

    /**
     * Shows a season: its episodes come with the series; a season that has none is fetched, unless
     * it is being fetched already (EpisodeLoadCallback applies the fetched season, then its episodes).
     */
    fun applySeason(season: Season) {
        linkedProgressState.value = season.number
        if (season.episodes.isEmpty() && season.number !in loadingSeasons) {
            val item = currentItem ?: return
            linkedMediaKey.value = true
            loadingSeasons.add(season.number)
            failedSeasons.remove(season.number)
            viewModelScope.launch {
                try {
                    loadSeason(item.id, season.number).collect(EpisodeLoadCallback(season.number, 1, this@TvDetailsViewModel))
                } catch (e: CancellationException) {
                    loadingSeasons.remove(season.number)
                    throw e
                }
            }
        }
    }

    /** The fetch of one season with its episodes, in steps: Loading, then Success with the season or Failure. */
    fun loadSeason(contentId: String, seasonNumber: Int): Flow<PageState> = flow {
        emit(PageState.Loading)
        val step = try {
            PageState.Success(api.getSeason(contentId, seasonNumber).toSeason())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PageState.Failure(e)
        }
        emit(step)
    }

    /** Puts the fetched [episodes] into season [seasonNumber]; the season is no longer loading. */
    fun applyEpisodes(seasonNumber: Int, episodes: List<Episode>) {
        seasons.value = seasons.value.map { if (it.number == seasonNumber) it.copy(episodes = ArrayList(episodes)) else it }
        loadingSeasons.remove(seasonNumber)
        failedSeasons.remove(seasonNumber)
    }

    /**
     * Republishes the season loads after one changed outside the episode list (a season fetched
     * for a resume that failed): the loading flag stays up while any season is still being fetched.
     */
    fun publishSeasonState() {
        linkedMediaKey.value = loadingSeasons.isNotEmpty()
    }

    fun selectSeason(number: Int) {
        seasons.value.firstOrNull { it.number == number }?.let { applySeason(it) }
    }

    /** The episodes of the season on screen. */
    fun episodes(): List<Episode> = seasons.value.firstOrNull { it.number == linkedProgressState.value }?.episodes.orEmpty()

    /** Chooses an episode; its sources are fetched for the source list. */
    fun selectEpisode(episode: Episode, resume: Any? = null) {
        selectedEpisode.value = episode
        sourcesJob?.cancel()
        sourcesJob = viewModelScope.launch { loadSources(episode) }
    }

    /** The source fetch of the episode chosen last; choosing another cancels it. */
    private var sourcesJob: Job? = null

    private suspend fun loadSources(episode: Episode?) {
        val item = currentItem ?: return
        sources.value = try {
            if (episode == null) fetchTorrentCandidates(this, item.id)
            else loadCandidates(item.id, episode.id, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("TvDetailsViewModel", "No sources for ${item.id}: ${e.message}")
            emptyList()
        }
    }

    /** The torrent sources of episode [episodeId] of series [seriesId]. */
    suspend fun loadCandidates(seriesId: String, episodeId: String, tag: Tag?): List<TorrentCandidate> =
        api.getSeriesSources(seriesId, episodeId, tag).items.map { it.toSourceEntity() }

    /** Starts fetching the torrent sources of title [contentId], in the view model's scope. */
    fun fetchItemCandidates(contentId: String, tag: Tag?): Deferred<List<TorrentCandidate>> =
        viewModelScope.async { api.getStreamSources(contentId, tag).items.map { it.toSourceEntity() } }

    /** Waits for the title's details (the series and its seasons) to be loaded, then for [candidates]. */
    suspend fun awaitSeries(candidates: Deferred<List<TorrentCandidate>>): List<TorrentCandidate> {
        detailsJob?.join()
        return candidates.await()
    }

    /** The torrent sources of title [contentId], fetched now. */
    suspend fun fetchCandidates(contentId: String): List<TorrentCandidate> = fetchTorrentCandidates(this, contentId)

    /**
     * Whether [episode] of series [seriesId] can be played: it is out and the server lists a
     * source for it.
     */
    suspend fun checkEpisodeAvailable(seriesId: String, episode: Episode, tag: Tag?): Boolean {
        if (episode.status == EpisodeAvailability.UPCOMING) return false
        return loadCandidates(seriesId, episode.id, tag).isNotEmpty()
    }

    /** Adds the title to the watchlist or takes it off; the flag follows the repository's set. */
    fun toggleWatchlist() {
        val item = currentItem ?: return
        watchlistJob = viewModelScope.launch { watchlistRepository.toggleWatchlist(item.id) }
    }

    /** The last add/remove; a second press while it runs is dropped by the repository. */
    var watchlistJob: Job? = null

    /**
     * Play or continue: for a series the given episode (or the one watched last, or the first of
     * the season), from its saved position unless it was finished. The hand-off goes to the player.
     */
    fun play(episode: Episode? = null) {
        val item = currentItem ?: return
        val progress = progressMap.value
        val target = if (item is Series) {
            episode ?: progress.values.filter { it.episodeId != null }.maxByOrNull { it.updatedAtMillis }
                ?.let { p -> seasons.value.flatMap { it.episodes }.firstOrNull { it.id == p.episodeId } }
            ?: episodes().firstOrNull()
        } else null
        val point = progress[target?.id.orEmpty()]
        val positionMs = if (point == null || point.completed) 0L else point.watchedSeconds * 1000L
        val seasonNumber = target?.let { e -> seasons.value.firstOrNull { s -> s.episodes.any { it.id == e.id } }?.number }
        viewModelScope.launch {
            if (target != null && selectedEpisode.value?.id != target.id) {
                sourcesJob?.cancel()
                selectedEpisode.value = target
                loadSources(target)
            } else sourcesJob?.join()
            handOff.value = PlaybackHandOff(
                item, target,
                ResumeTarget(seasonNumber, target?.number, positionMs, (point?.totalSeconds ?: 0) * 1000L),
                sources.value,
            )
        }
    }

    /**
     * The saved place play() goes on from, as the details header shows it ("Продолжить"): a
     * series' episode watched last (from its start when it was finished), a film's own position;
     * null while nothing of the title was watched.
     */
    fun continueTarget(progress: Map<String, ProgressPoint>): ResumeTarget? {
        val item = currentItem ?: return null
        val point = if (item is Series) {
            progress.values.filter { it.episodeId != null }.maxByOrNull { it.updatedAtMillis } ?: return null
        } else {
            progress[""]?.takeIf { it.watchedSeconds > 0 } ?: return null
        }
        val positionMs = if (point.completed) 0L else point.watchedSeconds * 1000L
        return ResumeTarget(point.seasonNumber, point.episodeNumber, positionMs, point.totalSeconds * 1000L)
    }

    /** The player's play/pause and speed as it last reported them; playing at normal speed until it does. */
    val playbackState = MutableStateFlow(ResumeState())

    /** Samples the player's state, for the playback that follows to start in it. */
    fun samplePlaybackState(): ResumeState = playbackState.value

    /**
     * The chosen episode with its saved progress, read again from the store; null while no episode
     * is chosen or it has no progress yet.
     */
    suspend fun awaitPair(): Pair<Episode, EpisodeProgress>? {
        refreshProgress()
        val episode = selectedEpisode.value ?: return null
        val progress = playerEvents.value[episode.id] ?: return null
        return episode to progress
    }

    /**
     * Loads [episode] of [series] for the player: its sources are fetched again when [force] or when
     * another episode was chosen, and it is handed off from [positionMs] of [durationMs] (the start
     * when there is none), in [state].
     */
    suspend fun loadEpisodeStream(series: Series, episode: Episode, positionMs: Long?, durationMs: Long?, force: Boolean, state: ResumeState) {
        if (force || selectedEpisode.value?.id != episode.id) {
            sourcesJob?.cancel()
            selectedEpisode.value = episode
            loadSources(episode)
        } else sourcesJob?.join()
        val seasonNumber = series.seasons.firstOrNull { s -> s.episodes.any { it.id == episode.id } }?.number
            ?: seasons.value.firstOrNull { s -> s.episodes.any { it.id == episode.id } }?.number
        handOff.value = PlaybackHandOff(
            series, episode, ResumeTarget(seasonNumber, episode.number, positionMs ?: 0L, durationMs ?: 0L), sources.value, state,
        )
    }

    /** The player took the hand-off. */
    fun consumeHandOff() {
        handOff.value = null
    }

    /** The title shown for what plays: the title's name, with the chosen episode's when there is one. */
    val mediaTitle = MutableStateFlow<String?>(null)

    /** What plays after the current episode (PendingEpisode or PendingNextContent); null when nothing waits. */
    val pendingNext = MutableStateFlow<ClientSession?>(null)

    /** True when [id] is the chosen episode's id, or the title's own id while no episode is chosen. */
    fun isCurrentEpisode(id: String): Boolean = (selectedEpisode.value?.id ?: currentItem?.id) == id

    /** Sets mediaTitle from the title on screen and the chosen episode (SuspendTask kind 21, once the details job ends). */
    fun updateMediaTitle() {
        val item = currentItem ?: return
        val episode = selectedEpisode.value
        mediaTitle.value = if (episode == null) item.title else "${item.title} — ${episode.number}. ${episode.title}"
    }

    /**
     * Hands the chosen title and episode to the player from [positionMs] of [durationMs] (a
     * preparation bookmark's place, 0 for the start); [isNextEpisode] marks an episode that follows
     * the one that ended.
     */
    fun beginPlayback(positionMs: Long, durationMs: Long, isNextEpisode: Boolean) {
        val item = currentItem ?: return
        val episode = selectedEpisode.value
        val seasonNumber = episode?.let { e -> seasons.value.firstOrNull { s -> s.episodes.any { it.id == e.id } }?.number }
        handOff.value = PlaybackHandOff(
            item, episode, ResumeTarget(seasonNumber, episode?.number, positionMs, durationMs, isNextEpisode), sources.value,
        )
    }

    /**
     * Lets go of [request]'s torrent session: closes it unless [keepOpen] (SuspendTask kind 18
     * releases a request that never got a protocol, with false).
     */
    fun releaseSession(request: StreamRequest, keepOpen: Boolean) {
        if (!keepOpen) request.session.close()
    }

    /**
     * The stream session of the source the title plays from; once it has started, the next
     * episode's queueing (SuspendTask kind 17) resumes its transfers, one time only (finished).
     */
    var defaultSource: StreamSession? = null

    /** The source menu: candidates, which source is current, preparing or playing (kind 22 switches it to HLS). */
    val candidatesStateFlow = MutableStateFlow<SourceMenu?>(null)

    /** The source menu under the name the HLS switch and the recheck countdown use for it. */
    val sourceMenu: MutableStateFlow<SourceMenu?> get() = candidatesStateFlow

    /** The job of the source chooser on screen; its pick handler acts only while it is this job and active. */
    var cacheDismissJob: Job? = null

    /** Reacts to a pick in the source chooser (SourceListBuilder installs a SourceSelector here). */
    var sourcePickerCallbacks: ((String) -> Unit)? = null

    /** The id of the source picked in the chooser when it only switches the selection. */
    var sourceLabel: String? = null

    /** The countdown of a source recheck; a new recheck cancels the one before. */
    var deferredJob: Job? = null

    /** The fetch of the season autoplay waits for (the next season when the current one ran out); a new one cancels it. */
    var fetchJob2: Job? = null

    /** The HLS load under way, stamped with its start; the load's end clears it if it is still the same (kind 23). */
    var hlsState: TimedValue? = null

    /**
     * Fills [target] for the player screen with the torrent the title plays from: the default
     * source's candidate, or the first of the sources while no session is open (SuspendTask kind 19).
     */
    fun requestTorrentInfo(target: UiDispatcher) {
        target.content = defaultSource?.options ?: sources.value.firstOrNull()
    }

    /** The buffering notice over the player; null while playback does not starve (ViewerActionRef kinds 0-3). */
    val bufferState = MutableStateFlow<BufferNotice?>(null)

    /** The fresh HLS fetch started from the compact buffering badge; while it runs no second one starts. */
    var fetchFreshHls: Job? = null

    /** Drops the buffering notice and the fetch it started, and hands the chosen title off again from its saved place. */
    fun resetPlayback() {
        fetchFreshHls?.cancel()
        fetchFreshHls = null
        bufferState.value = null
        play(selectedEpisode.value)
    }

    /** The torrent session the title plays from; null while no source is open. */
    fun getActiveSource(): TorrentSession? = defaultSource?.session

    /** The episodes of the season on screen, as the play-from-start action picks from them. */
    val audioTracksFlow: StateFlow<List<Episode>> = combine(seasons, linkedProgressState) { list, number ->
        list.firstOrNull { it.number == number }?.episodes.orEmpty()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The series load that plays from the start (its season fetched first); a new one cancels the one before. */
    var playJob: Job? = null

    /**
     * Opens [episode] in the player: it becomes the chosen episode (its sources fetched when it was
     * not chosen yet) and is handed off from [resume], or from its start when null.
     */
    fun enterState(episode: Episode, resume: ResumeTarget? = null) {
        val item = currentItem ?: return
        val seasonNumber = seasons.value.firstOrNull { s -> s.episodes.any { it.id == episode.id } }?.number
        viewModelScope.launch {
            if (selectedEpisode.value?.id != episode.id) {
                sourcesJob?.cancel()
                selectedEpisode.value = episode
                loadSources(episode)
            } else sourcesJob?.join()
            handOff.value = PlaybackHandOff(item, episode, resume ?: ResumeTarget(seasonNumber, episode.number, 0L), sources.value)
        }
    }

    /**
     * Plays [series] from the start when its episodes are not on screen yet: the season on screen
     * (else the first) is fetched, shown, and its first available episode entered.
     */
    suspend fun playFromStart(series: Series) {
        val number = linkedProgressState.value ?: series.seasons.firstOrNull()?.number ?: return
        when (val step = loadSeason(series.id, number).first { it !is PageState.Loading }) {
            is PageState.Success -> {
                val season = step.value as Season
                if (season.episodes.isEmpty()) return
                seasons.value = seasons.value.map { if (it.number == number) season else it }
                linkedProgressState.value = number
                enterState(app.playback.pickStartEpisode(season.episodes) ?: season.episodes.first(), null)
            }
            is PageState.Failure -> Log.e("TvDetailsViewModel", "Error loading season for play-from-start: ${step.error.message}")
            else -> Unit
        }
    }

    fun checkRegionBlocked(): Boolean = regionBlocked.value

    /** The resume question on screen: the saved progress playback would go on from; null while none is asked. */
    val resumePrompt = MutableStateFlow<ProgressPoint?>(null)

    /** Where reloadCurrentEpisode hands the chosen title off from; null for its start. */
    val resumeTarget = MutableStateFlow<ResumeTarget?>(null)

    /** The chosen title's duration as last known, 0 when unknown. */
    val durationMs = MutableStateFlow(0L)

    /** Hands the chosen title off again, from resumeTarget when one is set, else from its start. */
    fun reloadCurrentEpisode() {
        val target = resumeTarget.value
        beginPlayback(target?.positionMs ?: 0L, target?.durationMs ?: durationMs.value, target?.isNextEpisode ?: false)
    }

    /** The torrent wait screen while a torrent source starts (buffer ring, rate, peers, the qualities offered); null while none shows. */
    val startupState = MutableStateFlow<StartupScreen?>(null)

    /** Whether a failed source hands over to the next one by itself; without it the failure message asks the viewer to pick one. */
    var autoPlay: Boolean = true

    /** The message playback was refused with, and whether it ended the playback; null while nothing was refused. */
    val playbackRefusal = MutableStateFlow<Pair<String, Boolean>?>(null)

    /** Playback could not start or go on: [message] is shown; [ended] when the playback is over rather than waiting. */
    fun onPlaybackRefused(message: String, ended: Boolean) {
        playbackRefusal.value = message to ended
    }

    /** Stops trying other sources for the starving one: the wait screen no longer announces a switch, and [message] is shown. */
    fun abandonRescue(message: String) {
        startupState.update { it?.copy(switchingTo = null, tryingAnotherSource = false) }
        onPlaybackRefused(message, false)
    }

    /**
     * Ends the playback started from here: the source chooser, the HLS fetch, the recheck countdown
     * and the season fetch stop, the notices, the source menu and the hand-off clear, and the open
     * torrent session is closed.
     */
    fun clearAll() {
        listOf(cacheDismissJob, fetchFreshHls, deferredJob, fetchJob2).forEach { it?.cancel() }
        cacheDismissJob = null
        fetchFreshHls = null
        deferredJob = null
        fetchJob2 = null
        sourcePickerCallbacks = null
        bufferState.value = null
        startupState.value = null
        candidatesStateFlow.value = null
        handOff.value = null
        defaultSource?.session?.close()
        defaultSource = null
    }

    /** Stops the countdowns of the playback a pick in the source chooser replaces: the source recheck and the fresh HLS fetch. */
    fun cancelTimers() {
        deferredJob?.cancel()
        deferredJob = null
        fetchFreshHls?.cancel()
        fetchFreshHls = null
    }

    /**
     * Puts the title's HLS stream [torrent] into the source menu; with [switchHls] it becomes the
     * current source and the chosen title is handed off again, the player taking the stream's nodes.
     */
    fun swapEpisode(torrent: StreamInfo, switchHls: Boolean) {
        candidatesStateFlow.update { it?.copy(hls = HlsStream(torrent), currentSourceId = if (switchHls) "hls" else it.currentSourceId, preparingSourceId = null) }
        if (switchHls) reloadCurrentEpisode()
    }

    /**
     * Publishes the source menu after the switch to [hls]: the HLS entry is the current one, the
     * torrent [candidates] stay listed as supported; [autoSelect] decides whether a failure moves on by itself.
     */
    fun publishSubtitles(candidates: List<TorrentCandidate>?, hls: CustomItem, autoSelect: Boolean) {
        autoPlay = autoSelect
        candidates?.takeIf { it.isNotEmpty() }?.let { sources.value = it }
        candidatesStateFlow.update { menu ->
            val supports = candidates.orEmpty().map { SourceSupport(it.sourceId, it.sourceId !in menu?.unsupportedSourceIds.orEmpty()) }
            menu?.copy(candidates = listOf(hls), supports = supports, hls = hls.stream, currentSourceId = "hls")
                ?: SourceMenu(listOf(hls), supports, "hls", null, null, emptySet(), hls.stream, null)
        }
    }

    /**
     * A torrent source picked in the source chooser ([source], SourceSelector): it becomes the
     * current source and the chosen title or episode of [requestHeaders] is handed off with it first
     * and the rest of what was offered ([preferred], [hlsOffered]) after it, from the bookmark
     * [subtitleConfig] (from the start when [playbackOptions] is Start), in [tagFilter]; then [onResult].
     */
    fun beginPlayback(
        videoUrl: String?,
        autoSelect: Boolean,
        episodeIndex: Int?,
        playbackOptions: PlaybackPurpose,
        subtitleConfig: PreparationBookmark,
        hlsOffered: ProgressVerdict,
        title: String?,
        referer: String?,
        torrent: StreamInfo?,
        streamRequest: HlsStream?,
        preferred: List<TorrentCandidate>?,
        requestHeaders: LoadRequest,
        tagFilter: ResumeState,
        source: TorrentCandidate,
        onResult: () -> Unit,
    ) {
        val item = currentItem ?: return
        autoPlay = autoSelect
        sourceLabel = source.sourceId
        candidatesStateFlow.update { it?.copy(currentSourceId = source.sourceId, preparingSourceId = null) }
        val offered = (preferred.orEmpty() + hlsOffered.offered.orEmpty() + sources.value)
            .filter { it.sourceId != source.sourceId }.distinctBy { it.sourceId }
        val episode = requestHeaders.source.takeIf { item is Series }
        val seasonNumber = episode?.let { e -> seasons.value.firstOrNull { s -> s.episodes.any { it.id == e.id } }?.number }
        val positionMs = if (playbackOptions == PlaybackPurpose.Start) 0L else subtitleConfig.positionMs
        val durationMs = subtitleConfig.durationMs ?: requestHeaders.durationMs ?: 0L
        handOff.value = PlaybackHandOff(
            item, episode, ResumeTarget(seasonNumber, episode?.number ?: episodeIndex, positionMs, durationMs), listOf(source) + offered, tagFilter,
        )
        onResult()
    }

    companion object {
        /**
         * What the viewer reads when a source fails for [reason]; [stopped] when the playback had
         * started and stopped; without [autoPlay] it asks the viewer to pick another source.
         */
        @JvmStatic
        fun playbackErrorMessage(reason: SourceFailureReason, stopped: Boolean, autoPlay: Boolean): String {
            val text = when (reason) {
                SourceFailureReason.TIMEOUT -> if (stopped) "Видео перестало загружаться" else "Видео не загружается"
                SourceFailureReason.TOO_SLOW -> "Видео загружается слишком медленно"
                SourceFailureReason.UNSUPPORTED -> "Устройство не может декодировать видео"
                SourceFailureReason.UNSUPPORTED_AUDIO -> "Устройство не может воспроизвести звук"
                SourceFailureReason.INPUT_FAILED -> "Файл повреждён или не поддерживается"
            }
            return if (autoPlay) text else "$text. Выберите другой источник"
        }

        /** The torrent sources of title [contentId] (a film, or a title played as a whole). */
        @JvmStatic
        suspend fun fetchTorrentCandidates(viewModel: TvDetailsViewModel, contentId: String): List<TorrentCandidate> =
            viewModel.api.getStreamSources(contentId, null).items.map { it.toSourceEntity() }

        /** Reads the saved watch positions again, so the chosen episode resumes where it was left. */
        @JvmStatic
        fun requestDiskPosition(viewModel: TvDetailsViewModel) {
            viewModel.viewModelScope.launch { viewModel.refreshProgress() }
        }

        /** Queues [pending] as what plays after the current episode. */
        @JvmStatic
        fun enqueueEpisode(viewModel: TvDetailsViewModel, pending: PendingEpisode) {
            viewModel.pendingNext.value = pending
        }
    }
}

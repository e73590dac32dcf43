/*
 * The player's shared state for one playback: it builds the ExoPlayer (its audio renderers from
 * TolerantAudioRenderersFactory: DTS goes to FFmpeg, the rest to the platform; PlaybackFactsLogger
 * logs its decoders), prepares the current
 * stream node through a SourceFactory (HlsMediaSourceFactory for nodes, with the node token as
 * PlaybackRequest2's token) or the file of an opened torrent session (read through
 * SessionDataSource, its extractors through CachingExtractor, so a Dolby Vision profile 7 video
 * plays its HEVC base layer where no decoder takes it), and answers player errors with the fallback decisions
 * (FallbackController, actionFor): refresh the token, move to the next node, prepare the same
 * source again, or give up and report the error. It also keeps the position and duration for the
 * screen, reports progress through onProgress every ten seconds (PlaybackPollingJob kind 0, which
 * also fires the title's view event once ten seconds are watched) and when paused or released,
 * moves to the next node when a stall goes on (kind 2) or rebuffers come close together,
 * starts at the resume position it is given, and runs the next-episode countdown
 * (CountdownCoroutine2) when an episode ends. For the tracks panel it lists the source's audio
 * and subtitle tracks (TrackItem) and its nodes (SourceRow), chooses them through its
 * DefaultTrackSelector, reports each choice through callbackState (the title's player
 * preferences) and, when a source first shows its tracks, chooses the preferred ones. The seek
 * keys keep their hold (playbackQueue) and seek selection (sessionState) here. PlaybackController
 * feeds it the hand-off; SuspendTask's reset (kind 13) and deactivate (kind 15) work on its flags.
 * PlayerKeyHandler keeps readyFlag (paused and settled, kind 3) and, when no recovery is left,
 * classifies the error for the screen (playbackErrorKind, kind 4).
 */
package app.player

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import android.net.Uri
import android.view.KeyEvent
import app.audio.SourceRow
import app.audio.StallEvent
import app.audio.TolerantAudioRenderersFactory
import app.playback.FileMetadata
import app.preload.CachingExtractor
import app.preparation.DeviceCodecSupport
import app.preload.SessionDataSource
import app.torrent2.TorrentSession
import detach.DetachState
import actions.actionFor
import fallback.FallbackController
import fallback.FallbackDecision
import fallback.FallbackReason
import fallback.GiveUp
import fallback.RETRYABLE_ERROR_CODES
import fallback.RefreshToken
import fallback.RetrySame
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The node URLs of one title or episode and the token they share (sent as the hls_token cookie). */
data class NodeMedia(val nodes: List<String>, val token: String?)

/** Playback errors reported to the screen once no recovery is left. */
class PlaybackEventBus {
    var enabled = false
    var durationMs: Long? = null
    var trackIndex = 0
    val lastError = mutableStateOf<PlaybackException?>(null)

    operator fun invoke(error: PlaybackException) {
        lastError.value = error
    }
}

/** How many times the current source was prepared again. */
class RetryCounter {
    var value = 0

    fun setCount(count: Int) {
        value = count
    }
}

/** The player view the screen built, read by value or by calling it. */
class PlayerViewHolder {
    val current = ViewSlot()

    class ViewSlot {
        var value: TvPlayerView? by mutableStateOf(null)

        operator fun invoke(): TvPlayerView? = value
    }
}

/** Holds the stall bookkeeping the reset of SuspendTask clears (the fallback controller's tracker). */
class PlayerEventDispatcher(val stallTracker: Any)

class TvPlayerState(
    context: Context,
    private val nodeSources: SourceFactory = HlsMediaSourceFactory(),
) {
    /** Makes the sources of what plays: the nodes' factory, or the torrent's while one plays. */
    private var sourceFactory = nodeSources

    /** The player's track selector: the tracks panel and the saved preferences set its overrides. */
    val trackSelector = DefaultTrackSelector(context)
    val player: ExoPlayer = ExoPlayer.Builder(context, TolerantAudioRenderersFactory(context)).setTrackSelector(trackSelector).setLooper(Looper.getMainLooper()).build()
    private val scope = MainScope()

    val controller = FallbackController()
    val eventDispatcher = PlayerEventDispatcher(controller.tracker)
    val eventBus = PlaybackEventBus()
    val retryCount = RetryCounter()

    val isReady = mutableStateOf(false)
    val isFullscreen = mutableStateOf(false)
    val isTunneling = mutableStateOf(false)
    val isBuffering = mutableStateOf(false)
    val playbackError = mutableStateOf<PlaybackException?>(null)

    val currentMedia = mutableStateOf<NodeMedia?>(null)
    val nodeIndex = mutableIntStateOf(0)

    /** The same index, under the name navigation's node switch (ActionDispatcher kind 5) reads. */
    val currentNode get() = nodeIndex

    /** Told of each move to another node, with a NodeSwitchInfo (from, to, reason, position). */
    val onNodeSwitch = mutableStateOf<(Any?) -> Any?>({ null })
    val positionMs = mutableLongStateOf(0L)
    val durationMs = mutableLongStateOf(0L)

    /** Seconds left before the next episode starts; 0 while no countdown runs. */
    val countdown = mutableIntStateOf(0)
    private var countdownJob: Job? = null

    /** Called with (position, duration) in ms while playing, on pause and on release. */
    val onProgress = mutableStateOf<(Long, Long) -> Unit>({ _, _ -> })

    /** Asked for a fresh token when a node answers 403/410; it calls refreshToken with the result. */
    val onRefreshToken = mutableStateOf<() -> Unit>({})

    /** Set when an episode follows: the countdown starts at the end and calls it. */
    val onNextEpisode = mutableStateOf<(() -> Unit)?>(null)

    /** Set when an episode precedes this one: the previous-episode key starts it. */
    val onPreviousEpisode = mutableStateOf<(() -> Unit)?>(null)

    /** The seek key held down (hold to seek faster: LongPressRepeater steps of 10, 30, then 60 s). */
    val playbackQueue = LongPressTracker()

    /** Where the seek keys started and where they are headed, while the seek bar (ScrubProgress) shows. */
    val sessionState = SelectionHolder()

    /** The audio and subtitle tracks of the playing source, as the tracks panel lists them. */
    var trackItems by mutableStateOf<List<TrackItem>>(emptyList())
    var subtitleItems by mutableStateOf<List<TrackItem>>(emptyList())

    /** The chosen audio and subtitle entries (indices into trackItems and subtitleItems; null subtitle = off). */
    val selectedIndex = mutableStateOf<Int?>(null)
    val selectedSubtitleIndex = mutableStateOf<Int?>(null)

    /** Told the audio and subtitle labels after each choice in the panel (the title's player preferences). */
    val callbackState = mutableStateOf<(String?, String?) -> Unit>({ _, _ -> })

    /** The labels to choose when the tracks of a source first appear (saved preferences, or the choice before a source switch). */
    val preferredAudio = mutableStateOf<String?>(null)
    val preferredSubtitle = mutableStateOf<String?>(null)

    /** False before the preferred tracks were applied to the current source; preferredSubtitle null then means off. */
    private var tracksApplied = false

    /** The tracks panel: open or not, and its cursor. */
    val trackPanelOpen = mutableStateOf(false)

    /** The player view's settings button (ClickDispatcher kind 0) opens the tracks panel. */
    @JvmField
    val onClick: () -> Unit = { trackPanelOpen.value = true }

    /** The player view on screen: PlayerViewFactory kind 1 publishes it, the seek keys (PlayerKeyHandler2) read it. */
    val playerViewHolder = PlayerViewHolder()
    val uiState = mutableStateOf(PanelCursor())

    /** Consumes the presses PlayerKeyHandler kind 0 accepts, with their repeats and release. */
    val keyFilter = mutableStateOf<(KeyEvent) -> Boolean>({ false })

    /** The detach and hold flags (PlayerLifecycleObserver, PlayerKeyHandler kinds 3 and 4). */
    val statsCollector = DetachState()

    /** True while playback stands paused (ready or ended); limitState is told each change (PlayerKeyHandler kind 3). */
    val readyFlag = mutableStateOf(false)
    val limitState = mutableStateOf<(Boolean) -> Unit>({})

    /** The kind of the error no recovery was left for, and the screen's state (PlayerKeyHandler kind 4). */
    val playbackErrorKind = mutableStateOf<PlaybackErrorKind?>(null)
    val playerState = mutableStateOf(PlayerScreenState.PLAYING)
    val onError = mutableStateOf<() -> Unit>({})
    val isAudioOn = mutableStateOf(true)

    /** The position question waiting for the viewer's answer (a BufferCeiling), if any. */
    var currentChannel: QuestionRequest? = null

    /** Watched time of this title; its onView fires once ten seconds are watched (PlaybackPollingJob kind 0). */
    val viewEvents = mutableStateOf(ProgressTracker {})

    /** The title's marked spans and whether their progress is reported through onMarkerProgress. */
    val markerSettings = mutableStateOf(MarkerSetting { false })
    val markers = mutableStateOf<List<LongRange>>(emptyList())
    val markerMatcher = MarkerMatcher()
    val onMarkerProgress = mutableStateOf<(Long, Long) -> Unit>({ _, _ -> })

    /** The attached torrent, null for node playback; while set, kind 1 streams its figures to onStats. */
    var currentTorrent: Any? = null
    val currentItemId = mutableLongStateOf(0L)
    val onStats = mutableStateOf<(FileMetadata) -> Unit>({})

    /** The read-speed samples of the playing source and the rebuffer watch (PlaybackPollingJob kind 2). */
    val dataSourceFactory = ReadWatcher()
    val rebuffer = RebufferState(RebufferTracker(controller))

    /** Moves playback to the node a stall that goes on chose (PlaybackPollingJob kind 2). */
    val trackListener: (ExoPlayer, SwitchNode) -> Unit = { exo, action -> switchNode(action, exo.currentPosition) }

    /** A stall may move playback on while a later node is left. */
    fun canFallback(): Boolean = nodeIndex.intValue + 1 < (currentMedia.value?.nodes?.size ?: 0)

    private val settled = PlayerKeyHandler(this, 3)
    private val classifyError = PlayerKeyHandler(this, 4)

    private var active: Any? = null
    private var finished = false
    private var progressJob: Job? = null

    fun setActive(value: Any?) {
        active = value
    }

    fun isActive(): Boolean = active != false

    fun isFinished(): Boolean = finished

    fun setPlaybackError(error: PlaybackException?) {
        playbackError.value = error
    }

    /** A seek was made and the player has not been ready since. */
    private var seekPending = false

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            settled(player)
            isBuffering.value = state == Player.STATE_BUFFERING
            // A stall opens when buffering comes after the first ready while playback should run.
            val now = SystemClock.elapsedRealtime()
            val stallStart = controller.stallStartedAt
            controller.stallStartedAt = if (state == Player.STATE_BUFFERING && player.playWhenReady && isReady.value && !seekPending) {
                stallStart ?: now
            } else {
                null
            }
            controller.refresh()
            if (state == Player.STATE_READY) {
                isReady.value = true
                seekPending = false
                controller.tokenRefreshes = 0
                durationMs.longValue = player.duration.coerceAtLeast(0L)
                // The first ready starts the stall window; a later one closes the stall in
                // progress, and rebuffers close together move playback to the next node.
                if (!controller.started) {
                    controller.started = true
                    controller.startedAt = now
                } else if (stallStart != null) {
                    controller.stalls.addLast(StallEvent(stallStart, now))
                    val count = currentMedia.value?.nodes?.size ?: 0
                    val action = actionFor(controller.onStallEnded(now, nodeIndex.intValue, count, stallStart, null, 0L))
                    if (action is SwitchNode) switchNode(action, player.currentPosition)
                }
            }
            if (state == Player.STATE_ENDED) {
                report()
                startNextCountdown()
            }
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            // Buffering after a seek is no stall.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) seekPending = true
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            settled(player)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // The watched time runs only while playing.
            val watched = viewEvents.value
            val now = SystemClock.elapsedRealtime()
            watched.updatePosition(now)
            watched.lastPosition = if (isPlaying) now else null
            if (!isPlaying) report()
        }

        override fun onPlayerError(error: PlaybackException) {
            handlePlaybackError(error)
        }

        override fun onTracksChanged(tracks: Tracks) {
            updateTracks(tracks)
        }
    }

    fun setSubtitleIndex(index: Int?) {
        selectedSubtitleIndex.value = index
    }

    /** The stream nodes of the playing title as the panel's source rows. */
    fun sourceRows(): List<SourceRow> =
        currentMedia.value?.nodes.orEmpty().mapIndexed { index, url -> SourceRow(url, "Источник ${index + 1}", false) }

    /**
     * Lists the audio and subtitle tracks, marks the ones the player plays, and the first time a
     * source shows tracks chooses the preferred labels among them (no subtitles when the
     * preference is off, the player's own choice when a label is not found).
     */
    private fun updateTracks(tracks: Tracks) {
        val audio = ArrayList<TrackItem>()
        val text = ArrayList<TrackItem>()
        for (group in tracks.groups) {
            val items = when (group.type) {
                C.TRACK_TYPE_AUDIO -> audio
                C.TRACK_TYPE_TEXT -> text
                else -> continue
            }
            for (i in 0 until group.length) {
                if (!group.isTrackSupported(i)) continue
                val format = group.getTrackFormat(i)
                val label = if (items === audio) audioTrackLabel(format, items.size) else SubtitleLabelFormatter()(format, items.size)
                items.add(TrackItem(group, i, label))
            }
        }
        trackItems = audio
        subtitleItems = text
        if (audio.isEmpty() && text.isEmpty()) return
        var audioIndex = audio.indexOfFirst { it.group.isTrackSelected(it.trackIndex) }.takeIf { it >= 0 }
        var subtitleIndex = text.indexOfFirst { it.group.isTrackSelected(it.trackIndex) }.takeIf { it >= 0 }
        if (!tracksApplied) {
            tracksApplied = true
            audio.indexOfFirst { it.label == preferredAudio.value }.takeIf { it >= 0 }?.let {
                applyTrack(C.TRACK_TYPE_AUDIO, audio[it])
                audioIndex = it
            }
            val preferredText = text.indexOfFirst { it.label == preferredSubtitle.value }.takeIf { it >= 0 }
            if (preferredText != null || preferredSubtitle.value == null) {
                subtitleIndex = preferredText
                applyTrack(C.TRACK_TYPE_TEXT, preferredText?.let { text[it] })
            }
        }
        selectedIndex.value = audioIndex
        setSubtitleIndex(subtitleIndex)
    }

    /** Makes [item] the only override of its type; a null text item turns subtitles off. */
    private fun applyTrack(type: Int, item: TrackItem?) {
        val builder = trackSelector.buildUponParameters()
        builder.clearOverridesOfType(type)
        if (type == C.TRACK_TYPE_TEXT) builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, item == null)
        if (item != null) builder.addOverride(TrackSelectionOverride(item.group.mediaTrackGroup, item.trackIndex))
        trackSelector.setParameters(builder.build())
    }

    /** The tracks panel's audio choice: the player plays trackItems[index], and the labels are reported. */
    fun selectAudioTrack(index: Int) {
        val item = trackItems.getOrNull(index) ?: return
        applyTrack(C.TRACK_TYPE_AUDIO, item)
        selectedIndex.value = index
        callbackState.value(item.label, selectedSubtitleIndex.value?.let { subtitleItems.getOrNull(it)?.label })
    }

    /** The tracks panel's subtitle choice: subtitleItems[index], or none for null; the labels are reported. */
    fun selectSubtitleTrack(index: Int?) {
        val item = index?.let { subtitleItems.getOrNull(it) ?: return }
        applyTrack(C.TRACK_TYPE_TEXT, item)
        setSubtitleIndex(index)
        callbackState.value(selectedIndex.value?.let { trackItems.getOrNull(it)?.label }, item?.label)
    }

    /** The tracks panel's source choice: playback moves to that node where it stood, with the same tracks. */
    fun selectSource(index: Int) {
        val media = currentMedia.value ?: return
        if (index == nodeIndex.intValue || index !in media.nodes.indices) return
        keepChosenTracks()
        nodeIndex.intValue = index
        prepareNode(index, player.currentPosition)
    }

    /** The next source starts with the tracks chosen now. */
    private fun keepChosenTracks() {
        preferredAudio.value = selectedIndex.value?.let { trackItems.getOrNull(it)?.label }
        preferredSubtitle.value = selectedSubtitleIndex.value?.let { subtitleItems.getOrNull(it)?.label }
        tracksApplied = false
    }

    init {
        player.addListener(listener)
        // Decoder, size and dropped-frame facts go to the log (PlaybackFacts).
        player.addAnalyticsListener(PlaybackFactsLogger())
    }

    /** Starts [media] on its first node at [startPositionMs] (the resume position, 0 for the start). */
    fun play(media: NodeMedia, startPositionMs: Long) {
        currentTorrent = null
        sourceFactory = nodeSources
        start(media, startPositionMs)
    }

    private fun start(media: NodeMedia, startPositionMs: Long) {
        cancelCountdown()
        currentMedia.value = media
        nodeIndex.intValue = 0
        tracksApplied = false
        trackSelector.setParameters(trackSelector.buildUponParameters().clearOverrides().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false))
        setPlaybackError(null)
        playbackErrorKind.value = null
        playerState.value = PlayerScreenState.PLAYING
        prepareNode(0, startPositionMs)
        player.playWhenReady = true
        progressJob?.cancel()
        progressJob = scope.launch {
            launch { PlaybackPollingJob(this@TvPlayerState, player, 0).invoke(this) }
            launch { PlaybackPollingJob(this@TvPlayerState, player, 2).invoke(this) }
            while (true) {
                delay(1000L)
                positionMs.longValue = player.currentPosition
                if (player.duration > 0L) durationMs.longValue = player.duration
            }
        }
    }

    /** The device's decoders, asked once a torrent's video needs them (a Dolby Vision profile 7 track). */
    private val codecSupport = lazy { DeviceCodecSupport(context) }

    /**
     * The extractors a torrent's file is read with: the default ones, each through CachingExtractor,
     * so that a Dolby Vision profile 7 video no decoder takes plays its HEVC base layer
     * (FallbackTrackOutput).
     */
    private val torrentExtractors = object : ExtractorsFactory {
        private val defaults = DefaultExtractorsFactory()

        override fun createExtractors(): Array<Extractor> = wrap(defaults.createExtractors())

        override fun createExtractors(uri: Uri, responseHeaders: Map<String, List<String>>): Array<Extractor> =
            wrap(defaults.createExtractors(uri, responseHeaders))

        private fun wrap(extractors: Array<Extractor>): Array<Extractor> =
            Array(extractors.size) { CachingExtractor(extractors[it], codecSupport) }
    }

    /**
     * Starts the file of an opened torrent [session] at [startPositionMs]: ExoPlayer reads its
     * bytes through SessionDataSource (a progressive source at the session's uri), and the
     * session stays attached (currentTorrent) while it plays.
     */
    fun play(session: TorrentSession, startPositionMs: Long) {
        currentTorrent = session
        sourceFactory = SourceFactory { request ->
            ProgressiveMediaSource.Factory({ SessionDataSource(session) }, torrentExtractors).createMediaSource(MediaItem.fromUri(request.url))
        }
        start(NodeMedia(listOf(session.getName()), null), startPositionMs)
    }

    private fun prepareNode(index: Int, positionMs: Long) {
        val media = currentMedia.value ?: return
        val source = sourceFactory.createSource(PlaybackRequest2(media.nodes[index], media.token))
        player.setMediaSource(source, positionMs)
        player.prepare()
    }

    /** A new token for the same nodes: the current node is prepared again where it stood. */
    fun refreshToken(token: String?) {
        val media = currentMedia.value ?: return
        currentMedia.value = media.copy(token = token)
        prepareNode(nodeIndex.intValue, player.currentPosition)
    }

    /**
     * The recovery for [error] at [positionMs]: a token refresh on HTTP 403/410 (twice until the
     * next ready state), then the next node while one is left, then the same source again for a
     * retryable error (three times, 30 s of position apart), else GiveUp.
     */
    fun decide(error: PlaybackException, positionMs: Long, nowMs: Long): FallbackDecision {
        val size = currentMedia.value?.nodes?.size ?: 0
        val index = nodeIndex.intValue
        var cause: Throwable? = error
        while (cause != null && cause !is HttpDataSource.InvalidResponseCodeException) {
            cause = cause.cause
        }
        val responseCode = (cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
        return if ((responseCode == 410 || responseCode == 403) && controller.tokenRefreshes < 2) {
            controller.tokenRefreshes++
            RefreshToken
        } else if (controller.fallbackCount < size - 1 && index + 1 < size) {
            controller.fallback(index, nowMs, FallbackReason.ERROR)
        } else {
            val retryable = error.errorCode in RETRYABLE_ERROR_CODES
            val lastRetry = controller.lastRetryAt
            if (retryable && controller.sameSourceRetries < 3 && (lastRetry == null || positionMs - lastRetry >= 30000L)) {
                controller.sameSourceRetries++
                controller.lastRetryAt = positionMs
                RetrySame
            } else {
                GiveUp
            }
        }
    }

    fun handlePlaybackError(error: PlaybackException) {
        if (finished) return
        val positionMs = player.currentPosition
        val action = actionFor(decide(error, positionMs, SystemClock.elapsedRealtime()))
        when {
            action == RefreshStream -> {
                Log.w(TAG, "Stream token expired (HTTP 410/403), refreshing")
                onRefreshToken.value()
            }
            action is SwitchNode -> {
                Log.w(TAG, "Playback error on node ${nodeIndex.intValue}, falling back to node ${action.toIndex}: ${error.errorCodeName}")
                switchNode(action, positionMs)
            }
            action == Reprepare -> {
                retryCount.setCount(retryCount.value + 1)
                Log.w(TAG, "Recovery ${retryCount.value}: ${error.errorCodeName} at positionMs=$positionMs, preparing the same source again")
                player.prepare()
            }
            action == LastNode -> {
                Log.e(TAG, "Playback error on last node (${nodeIndex.intValue}), no more fallbacks: ${error.errorCodeName}")
                setPlaybackError(error)
                classifyError(error)
                eventBus(error)
            }
        }
    }

    private fun switchNode(action: SwitchNode, positionMs: Long) {
        onNodeSwitch.value(NodeSwitchInfo(nodeIndex.intValue, action.toIndex, action.reason, positionMs))
        nodeIndex.intValue = action.toIndex
        prepareNode(action.toIndex, positionMs)
    }

    /** Hands the current position and duration to onProgress (nothing before the duration is known). */
    fun report() {
        val duration = player.duration
        if (duration <= 0L) return
        positionMs.longValue = player.currentPosition
        durationMs.longValue = duration
        onProgress.value(player.currentPosition, duration)
    }

    /** Counts 15 s down, then starts the next episode; nothing when none follows. */
    fun startNextCountdown() {
        val next = onNextEpisode.value ?: return
        countdownJob?.cancel()
        countdownJob = scope.launch {
            CountdownCoroutine2({ countdown.intValue = 0; next() }, countdown, 0).invoke(this)
        }
    }

    fun cancelCountdown() {
        countdownJob?.cancel()
        countdownJob = null
        countdown.intValue = 0
    }

    /** Leaves the player: the last position is reported and the player released. */
    fun release() {
        if (finished) return
        report()
        finished = true
        scope.cancel()
        playbackQueue.clear()
        player.release()
    }

    companion object {
        private const val TAG = "TvVideoPlayer"
    }
}

/*
 * Builds the suspend lambda that starts torrent playback from the details screen. It may first
 * take an earlier preparation, then picks the candidate sources, filters and ranks them, and runs
 * source selection. The explicitly chosen source is tried alone first, and the rest are tried
 * after a retryable failure. A successful selection opens the player; any other outcome reports an
 * error. The lambda's receiver scope and Job are passed down to every selection callback. A
 * selected stream stays owned here until openPlayer returns, and the finally block releases
 * leftovers and always calls finishPlaybackStart with the handle.
 */
package app.tvdetails

import android.util.Log
import app.content.Episode
import app.content.TorrentSource
import app.player.TorrentStream
import app.playback.PlaybackRequest
import app.playback.SourceFilter
import app.playback.beginStartupTrace
import app.playback.prioritizeSources
import app.playback.sourceListOf
import app.selection.QualityPreference
import app.selection.SelectionFailureReason
import app.selection.SelectionRefused
import app.selection.SelectionResult
import app.selection.SelectionState
import app.selection.SourceSelected
import app.selection.SourceSelectionFailed
import app.ui.PlaybackHandle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

private const val TAG = "TvDetailsViewModel"

/**
 * Nothing runs until the caller invokes the returned lambda inside a coroutine, and its
 * AutoCloseable argument is ignored. The playback label lets the early exits return from the
 * lambda while the finally block still runs.
 */
internal fun startPlaybackContinuation(
    episode: Episode?,
    selectedSource: TorrentSource?,
    sources: List<TorrentSource>?,
    viewModel: TvDetailsViewModel,
    session: SourceSession?,
    releaseName: String,
    sourceFilter: SourceFilter,
    title: String,
    quality: QualityPreference,
    requireMetadata: Boolean,
    originalTitle: String,
    storage: StorageLocation,
    fileIndex: Int?,
    request: PlaybackRequest,
    episodeNumber: Int?,
    onStarted: () -> Unit,
    loadSources: suspend CoroutineScope.() -> List<TorrentSource>?,
    handle: PlaybackHandle,
): suspend CoroutineScope.(AutoCloseable) -> Unit = playback@{ _ ->
    val scope = this
    // Set only after a successful selection and cleared once openPlayer returns, so a non-null
    // value in finally means the stream was never handed over and must be released here.
    var stream: TorrentStream? = null
    var preparedSession: PreparedSession? = null
    // This check sits before the try block, so if the scope has no Job the exception escapes
    // without an error message and without finishPlaybackStart.
    val parentJob = checkNotNull(coroutineContext[Job])
    try {
        // Without an explicit episode or source the click may reuse a preparation started earlier.
        val preparation: Preparation = if (episode == null && selectedSource == null) {
            // coroutineScope suspends until every child launched by prepareTorrent completes, and
            // a failure in a child is rethrown here and caught below.
            val prepared = coroutineScope { viewModel.prepareTorrent(title, originalTitle, quality, storage) }
            // Only a PreparedSession goes on to continuePreparation, whose result becomes the
            // preparation. The session is remembered so finally returns it to preparationCache,
            // while other results such as NoFreeSpace are used unchanged.
            if (prepared is PreparedSession) {
                preparedSession = prepared
                coroutineScope {
                    viewModel.continuePreparation(
                        prepared, scope, fileIndex, episode, request, parentJob, sources, requireMetadata,
                        title, episodeNumber, quality, storage, releaseName, originalTitle, session,
                        sourceFilter, onStarted,
                    )
                }
            } else {
                prepared
            }
        } else {
            // An explicit episode or source skips any earlier preparation, so candidates come from
            // loadSources.
            NoPreparation
        }

        if (preparation != NoPreparation) {
            Log.i(TAG, "Click takes the preparation: $preparation")
        }

        // NoFreeSpace shows a fixed message and stops. Prepared selections and sources supply
        // their own list, and PreparedResult needs none because its result is used directly.
        // Otherwise loadSources runs, and a null list stops silently with no message.
        val candidates: List<TorrentSource> = when (preparation) {
            NoFreeSpace -> {
                showPlaybackError(
                    viewModel,
                    episode,
                    "\u041d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043d\u0435 \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u043e\u0433\u043e \u043c\u0435\u0441\u0442\u0430. \u041e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u0435 \u043c\u0435\u0441\u0442\u043e \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0438 \u043e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0432\u0438\u0434\u0435\u043e \u0441\u043d\u043e\u0432\u0430",
                )
                return@playback
            }
            is PreparedSelection -> preparation.sources
            is PreparedSources -> preparation.sources
            is PreparedResult -> emptyList()
            else -> coroutineScope { loadSources() } ?: return@playback
        }

        // An explicit sources argument overrides candidates. With requireMetadata, sources without
        // metadata are dropped, so five sources with two lacking metadata leave three.
        val filtered = (sources ?: candidates).filter { !(requireMetadata && it.metadata == null) }
        // This priority order is only handed to openPlayer and does not affect which source is
        // selected.
        val ordered = prioritizeSources(filtered, viewModel.sourcePriority)
        // A session's preferred mode wins over the mode the view model resolves.
        val mode = session?.preferredMode ?: viewModel.resolvePlaybackMode()

        // The ranking is built from candidates rather than from filtered, so the metadata filter
        // above does not narrow it.
        val ranked = viewModel.orderSources(mode, candidates, releaseName, sourceFilter)
        val candidateIds = LinkedHashSet<String>()
        for (source in candidates) {
            candidateIds.add(source.id)
        }
        // Sources from the list that are neither candidates nor the explicitly selected one.
        val extraSources = ArrayList<TorrentSource>()
        // Example: filtered holds a, b and c, candidates hold a, and the selected source is b, so
        // extraSources ends up holding only c.
        for (source in filtered) {
            if (!candidateIds.contains(source.id) && source.id != selectedSource?.id) {
                extraSources.add(source)
            }
        }

        val outcome: SelectionResult = when (preparation) {
            is PreparedSelection -> preparation.result
            is PreparedResult -> preparation.result
            else -> {
                // The explicitly selected source gets a selection pass of its own before any
                // ranked source is tried.
                val firstAttempt: SelectionResult? = if (selectedSource != null) {
                    runSelection(
                        viewModel, requireMetadata, quality, fileIndex, scope, session, candidates, extraSources,
                        episode, request, parentJob, sources, title, episodeNumber, storage, releaseName,
                        originalTitle, sourceFilter, onStarted, sourceListOf(selectedSource),
                    )
                } else {
                    null
                }
                // Excludes the already-tried selected source so the retry never tries it twice.
                val remaining = ranked.filter { it.id != selectedSource?.id }
                when {
                    // With no explicit source the whole ranked list is tried in one pass.
                    firstAttempt == null -> runSelection(
                        viewModel, requireMetadata, quality, fileIndex, scope, session, candidates, extraSources,
                        episode, request, parentJob, sources, title, episodeNumber, storage, releaseName,
                        originalTitle, sourceFilter, onStarted, ranked,
                    )
                    // Retry with the remaining ranked sources when the first choice failed for a retryable reason.
                    firstAttempt is SourceSelectionFailed && remaining.isNotEmpty() &&
                        !nonRetryableFailures().contains(firstAttempt.reason) -> {
                        // The two attempts are merged so callers see both. Failure maps are joined
                        // with +, so the retry's entry wins for a repeated source id.
                        // onlyFromBeginning values are joined the same way, and retryable is true
                        // if either attempt was retryable. A refusal is passed on unchanged.
                        val retry = runSelection(
                            viewModel, requireMetadata, quality, fileIndex, scope, session, candidates,
                            extraSources, episode, request, parentJob, sources, title, episodeNumber, storage,
                            releaseName, originalTitle, sourceFilter, onStarted, remaining,
                        )
                        when (retry) {
                            is SourceSelected -> retry.copy(failures = firstAttempt.failures + retry.failures)
                            is SourceSelectionFailed -> retry.copy(
                                failures = firstAttempt.failures + retry.failures,
                                onlyFromBeginning = firstAttempt.onlyFromBeginning + retry.onlyFromBeginning,
                                retryable = firstAttempt.retryable || retry.retryable,
                            )
                            is SelectionRefused -> retry
                        }
                    }
                    else -> firstAttempt
                }
            }
        }

        // A refusal at this stage is turned into an exception, which the catch below reports as
        // the generic start error.
        when (outcome) {
            is SelectionRefused -> throw IllegalStateException("Playback selection returned preparation refusal")
            is SourceSelected -> {
                // Both the failed source ids and the chosen id are added to the session's tried
                // set.
                session?.triedSourceIds?.addAll(outcome.failures.keys)
                session?.triedSourceIds?.add(outcome.source.id)
                val selectedStream = outcome.stream
                stream = selectedStream
                val resumed = outcome.resumed
                val streamInfo = outcome.streamInfo
                // The player opens on the main dispatcher. The stream is cleared only after
                // openPlayer returns, so if openPlayer throws, finally releases the stream.
                withContext(viewModel.mainDispatcher) {
                    viewModel.openPlayer(
                        title, selectedStream, streamInfo, mode, episode, outcome, resumed, requireMetadata,
                        filtered, ordered, onStarted, fileIndex, request,
                    )
                    stream = null
                }
            }
            is SourceSelectionFailed -> {
                session?.triedSourceIds?.addAll(outcome.failures.keys)
                Log.e(
                    TAG,
                    "Source selection failed for $title: ${outcome.reason}, $quality, onlyFromBeginning=${outcome.onlyFromBeginning}",
                )
                // A disconnected disk goes to the view model on the main dispatcher instead of
                // showing a failure message.
                if (outcome.reason == SelectionFailureReason.DiskDisconnected) {
                    withContext(viewModel.mainDispatcher) { viewModel.onDiskDisconnected(storage) }
                } else {
                    val message = viewModel.failureMessage(outcome, requireMetadata)
                    showPlaybackError(viewModel, episode, message)
                }
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not shown as a playback error, though finally still
        // runs.
        throw e
    } catch (e: Throwable) {
        // Any other failure, including the refusal thrown above, shows a fixed message and is
        // logged with its stack trace.
        showPlaybackError(
            viewModel,
            episode,
            "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043d\u0430\u0447\u0430\u0442\u044c \u0432\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0434\u0435\u043d\u0438\u0435",
        )
        Log.e(TAG, "Error starting torrent playback for $title", e)
    } finally {
        stream?.release()
        preparedSession?.let { viewModel.preparationCache.release(it) }
        // NonCancellable lets finishPlaybackStart run even when the coroutine was cancelled, so
        // the handle is always finished.
        withContext(NonCancellable + viewModel.mainDispatcher) { viewModel.finishPlaybackStart(handle) }
    }
}

/**
 * Errors are always shown through the UI dispatcher, whatever context the caller is in.
 */
private suspend fun showPlaybackError(viewModel: TvDetailsViewModel, episode: Episode?, message: String) {
    withContext(viewModel.uiDispatcher) { viewModel.showError(episode, message) }
}

/**
 * Runs one selector pass over toTry and returns its result. The pass uses fresh startup tracing,
 * settings and limits, and the two callbacks handle each candidate source and each startup status
 * update.
 */
private suspend fun runSelection(
    viewModel: TvDetailsViewModel,
    requireMetadata: Boolean,
    quality: QualityPreference,
    fileIndex: Int?,
    scope: CoroutineScope,
    session: SourceSession?,
    candidates: List<TorrentSource>,
    extraSources: List<TorrentSource>,
    episode: Episode?,
    request: PlaybackRequest,
    parentJob: Job,
    sources: List<TorrentSource>?,
    title: String,
    episodeNumber: Int?,
    storage: StorageLocation,
    releaseName: String,
    originalTitle: String,
    sourceFilter: SourceFilter,
    onStarted: () -> Unit,
    toTry: List<TorrentSource>,
): SelectionResult {
    val state = SelectionState()
    // This standalone Job is created without a parent and is handed to onSourceCandidate for each
    // source. Cancelling it in finally, after a return or a throw, stops whatever was tied to it
    // once the pass ends.
    val job = Job()
    try {
        val selector = viewModel.sourceSelector
        beginStartupTrace()
        val span = viewModel.startupSpanProvider.get()
        val settings = viewModel.loadPlayerSettings()
        val limits = viewModel.loadSelectionLimits()
        // The selector gets its own SelectionState, which is shared with every onSourceCandidate
        // call during this pass.
        return selector.select(
            span,
            toTry,
            requireMetadata,
            false,
            quality,
            settings,
            fileIndex,
            limits,
            state,
            { source ->
                viewModel.onSourceCandidate(
                    source, scope, session, job, state, candidates, extraSources, fileIndex, episode, request,
                    parentJob, sources, requireMetadata, title, episodeNumber, quality, storage, releaseName,
                    originalTitle, sourceFilter, onStarted,
                )
            },
            { status -> viewModel.updateStartupStatus(title, originalTitle, status) },
        )
    } finally {
        job.cancel()
    }
}

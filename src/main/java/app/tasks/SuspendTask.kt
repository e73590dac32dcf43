// SuspendLambda, ThreadState and LifecycleCoroutineScopeImpl are internal to their libraries.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.tasks

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View

import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.MutablePreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.media3.exoplayer.ExoPlayer

import app.anime.ContentItem
import app.anime.PlaybackPriority
import app.audio.StallTracker
import app.cache3.PieceRange
import app.filegrid.SearchViewModel
import app.home.HomeViewModel
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.size.Size
import nd.StyledText
import app.player.DiskScreens
import app.player.SeekToken
import app.player.TvPlayerState
import app.player.ui.UiDispatcher
import app.settings.SlowLoadPatience as PatienceLevel
import app.settings.PreferenceKeys
import app.settings.TorrentStorageMode as StorageMode
import app.sorting.FixedSortKey
import app.sorting.SortKey
import app.anime.Activated
import app.torrent2.TorrentFlows
import app.tvdetails.AutoplayInfo
import app.tvdetails.PendingEpisode
import app.tvdetails.PlayEpisode
import app.tvdetails.PreparationBookmark
import app.tvdetails.SeekHandler
import app.tvdetails.StreamRequest
import app.tvdetails.TvDetailsViewModel

import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadState
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

import org.tordelor.torrent.libtorrent.TorrentSession

/**
 * Coroutine lambdas of several screens in one class; [kind] selects the body that runs.
 */
class SuspendTask(
    val kind: Int,
    completion: Continuation<*>?,
    val captured: Any?,
) : SuspendLambda(2, completion as Continuation<Any?>?), (Any?, Any?) -> Any? {

    /**
     * Receiver of the body. invokeSuspend casts it to the type each kind expects, such as
     * CoroutineScope, MutablePreferences, a view model or a String. A wrong type for a kind fails
     * with ClassCastException when the body runs, not when the task is built.
     */
    var scope: Any? = null

    /**
     * Takes its arguments in the order value, captured, completion, kind, and sets scope after the
     * primary constructor has run. A task built this way already carries its receiver before
     * create is called.
     */
    constructor(
        value: Any?,
        captured: Any?,
        completion: Continuation<*>?,
        kind: Int,
    ) : this(
        kind = kind,
        completion = completion,
        captured = captured,
    ) {
        scope = value
    }

    /**
     * Builds the fresh instance that invoke runs, so this instance, which holds captured and
     * possibly scope, is never run itself. captured is always passed on unchanged.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Kinds 0 to 7, 24 and 28 put the value given here into the new task's scope. All other
        // kinds reuse this task's scope and ignore value, so their receiver is fixed when this
        // task is built.
        when (kind) {
            0 -> {
                val task = SuspendTask(0, completion, captured)
                task.scope = value
                return task
            }

            1 -> {
                val task = SuspendTask(1, completion, captured)
                task.scope = value
                return task
            }

            2 -> {
                val task = SuspendTask(2, completion, captured)
                task.scope = value
                return task
            }

            3 -> {
                val task = SuspendTask(3, completion, captured)
                task.scope = value
                return task
            }

            4 -> {
                val task = SuspendTask(4, completion, captured)
                task.scope = value
                return task
            }

            5 -> {
                val task = SuspendTask(5, completion, captured)
                task.scope = value
                return task
            }

            6 -> {
                val task = SuspendTask(6, completion, captured)
                task.scope = value
                return task
            }

            7 -> {
                val task = SuspendTask(7, completion, captured)
                task.scope = value
                return task
            }

            8 -> {
                return SuspendTask(scope, captured, completion, 8)
            }

            9 -> {
                return SuspendTask(scope, captured, completion, 9)
            }

            10 -> {
                return SuspendTask(scope, captured, completion, 10)
            }

            11 -> {
                return SuspendTask(scope, captured, completion, 11)
            }

            12 -> {
                return SuspendTask(scope, captured, completion, 12)
            }

            13 -> {
                return SuspendTask(scope, captured, completion, 13)
            }

            14 -> {
                return SuspendTask(scope, captured, completion, 14)
            }

            15 -> {
                return SuspendTask(scope, captured, completion, 15)
            }

            16 -> {
                return SuspendTask(scope, captured, completion, 16)
            }

            17 -> {
                return SuspendTask(scope, captured, completion, 17)
            }

            18 -> {
                return SuspendTask(scope, captured, completion, 18)
            }

            19 -> {
                return SuspendTask(scope, captured, completion, 19)
            }

            20 -> {
                return SuspendTask(scope, captured, completion, 20)
            }

            21 -> {
                return SuspendTask(scope, captured, completion, 21)
            }

            22 -> {
                return SuspendTask(scope, captured, completion, 22)
            }

            23 -> {
                return SuspendTask(scope, captured, completion, 23)
            }

            24 -> {
                val task = SuspendTask(24, completion, captured)
                task.scope = value
                return task
            }

            25 -> {
                return SuspendTask(scope, captured, completion, 25)
            }

            26 -> {
                return SuspendTask(scope, captured, completion, 26)
            }

            27 -> {
                return SuspendTask(scope, captured, completion, 27)
            }

            28 -> {
                val task = SuspendTask(28, completion, captured)
                task.scope = value
                return task
            }

            else -> {
                // Every kind not matched above, 29 included, yields a kind-29 task. An unknown
                // kind therefore ends up in the session check at the end of invokeSuspend.
                return SuspendTask(scope, captured, completion, 29)
            }
        }
    }

    /**
     * p1 becomes the receiver through create, and p2 must be a Continuation or the cast throws.
     * invokeSuspend is a plain function, so nothing it calls can suspend and the body runs to its
     * end in this one call. Kinds 0, 7, 8, 22, 24 and the default hand back the body's result. The
     * other kinds return Unit whatever the body produced.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                return (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
            }

            1 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            2 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            3 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            4 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            5 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            6 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            7 -> {
                return (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
            }

            8 -> {
                return (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
            }

            9 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            10 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            11 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            12 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            13 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            14 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            15 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            16 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            17 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            18 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            19 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            20 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            21 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            22 -> {
                return (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
            }

            23 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            24 -> {
                return (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
            }

            25 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            26 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            27 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            28 -> {
                val task = create(p1, p2 as Continuation<*>) as SuspendTask
                task.invokeSuspend(Result.success(Unit))
                return Unit
            }

            else -> {
                return (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows the exception when the task is resumed with a failed Result, before any body
        // runs.
        result.getOrThrow()
        when (kind) {
            0 -> {
                val coroutineScope = scope as CoroutineScope
                val gate = captured as TaskGroup
                // Taking the stored job also clears jobRef, so the previous job reaches the new
                // worker and is no longer reachable through the reference.
                val previousJob = gate.jobRef.getAndSet(null) as Job?
                val jobRef = gate.jobRef
                // The worker is launched before the store below, so it is already started even
                // when this call then returns false.
                val job = coroutineScope.launch(
                    block = TvSuspendWorker(previousJob, gate, null, 1) as suspend CoroutineScope.() -> Unit
                )
                // The new job is kept only if no other job was stored in the meantime.
                while (!jobRef.compareAndSet(null, job)) {
                    // When the compare failed but jobRef has become null again by the time of get,
                    // the loop retries. It ends only on a successful store or on seeing another
                    // job.
                    if (jobRef.get() != null) {
                        return false
                    }
                }
                // The Boolean result is boxed, and invoke passes it back to its caller for kind 0.
                return true
            }

            1 -> {
                val preferences = scope as MutablePreferences
                // A null captured is stored as -1, so the key holds a Long after every write made
                // here.
                val value = (captured as Long?) ?: -1L
                preferences[PreferenceKeys.idKey] = value
                return Unit
            }

            2 -> {
                val preferences = scope as MutablePreferences
                // captured must be a non-null Int, or the cast fails before anything is written.
                preferences[PreferenceKeys.indexKey] = captured as Int
                return Unit
            }

            3 -> {
                val preferences = scope as MutablePreferences
                // Stores the constant's name rather than its ordinal. Reordering PlaybackPriority
                // keeps stored values readable by name, but renaming a constant does not.
                preferences[PreferenceKeys.playbackPriority] = (captured as PlaybackPriority).name
                return Unit
            }

            4 -> {
                val preferences = scope as MutablePreferences
                // Same name-based storage as the priority above, so renaming a PatienceLevel
                // constant changes what is written.
                preferences[PreferenceKeys.slowLoadPatience] = (captured as PatienceLevel).name
                return Unit
            }

            5 -> {
                val preferences = scope as MutablePreferences
                // Same name-based storage for StorageMode.
                preferences[PreferenceKeys.torrentStorageMode] = (captured as StorageMode).name
                return Unit
            }

            6 -> {
                val coroutineScope = scope as CoroutineScope
                val lifecycleScope = captured as LifecycleCoroutineScopeImpl
                val lifecycle = lifecycleScope.lifecycle
                // Lifecycle states are ordered DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED,
                // so only a destroyed lifecycle fails this test.
                if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    // The lifecycle scope object itself is registered as the observer.
                    lifecycle.addObserver(lifecycleScope)
                } else {
                    // Cancels the job of the running coroutine, not the lifecycle scope. If the
                    // context has no Job, nothing is cancelled.
                    coroutineScope.coroutineContext[Job]?.cancel(null)
                }
                return Unit
            }

            7 -> {
                val context = (scope as CoroutineScope).coroutineContext
                val block = captured as () -> Any?
                // Runs the blocking block and interrupts its thread when the job is cancelled.
                try {
                    val threadState = ThreadState()
                    // Ties the current thread to the job, so that cancelling the job interrupts
                    // this thread while block runs.
                    threadState.setup(context.job)
                    try {
                        return block()
                    } finally {
                        // Runs whether block returns or throws, so an interrupt from the job does
                        // not stay set on this thread after the block.
                        threadState.clearInterrupt()
                    }
                } catch (e: InterruptedException) {
                    // An interrupt caused by cancellation leaves as a CancellationException with
                    // the InterruptedException as its cause, so callers see an ordinary
                    // cancellation.
                    throw CancellationException("Blocking call was interrupted due to parent cancellation")
                        .initCause(e)
                }
            }

            8 -> {
                // A null scope or captured is written into the text as null by string
                // concatenation rather than skipped.
                val url = "https://" + (scope as String?) + "?code=" + (captured as String?)
                var bitmap: Bitmap? = null
                try {
                    // The matrix is requested at 512 by 512, the same size as the bitmap below, so
                    // each cell maps to exactly one pixel.
                    val matrix = TorrentFlows.encodeQr(512, 512, url)
                    // ARGB_8888 uses 4 bytes per pixel, so this bitmap takes 512 × 512 × 4 =
                    // 1,048,576 bytes.
                    val image = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
                    for (x in 0 until 512) {
                        for (y in 0 until 512) {
                            // Set cells get the colour int -1 and clear cells get 0. The result
                            // does not depend on the x loop being the outer one.
                            image.setPixel(x, y, if (matrix.get(x, y)) -1 else 0)
                        }
                    }
                    // Assigned only after every pixel is written, so a failure part-way returns
                    // null, never a half-drawn bitmap.
                    bitmap = image
                } catch (exception: Exception) {
                    // No QR code could be made; null is returned.
                }
                return bitmap
            }

            9 -> {
                // The callback runs only while the state's current value is an Activated instance.
                // Any other value, null included, skips it.
                if ((captured as MutableState<*>).value is Activated) {
                    (scope as () -> Unit).invoke()
                }
                return Unit
            }

            10 -> {
                val context = captured as Context
                val url = scope as String?
                if (url != null) {
                    // A null url skips this block. The request is only enqueued, so this returns
                    // before the image has loaded.
                    val imageLoader = SingletonImageLoader.get(context)
                    val request = ImageRequest.Builder(context).data(url).build()
                    imageLoader.enqueue(request)
                }
                return Unit
            }

            11 -> {
                // Compared with ==, so SeekToken's equals decides the match. Any other token
                // leaves focus alone.
                if (scope == SeekToken.PlayerView) {
                    val view = captured as View?
                    if (view != null) {
                        // Made focusable first because Android's requestFocus does nothing and
                        // returns false for a view that cannot take focus.
                        view.isFocusable = true
                        view.requestFocus()
                    }
                }
                return Unit
            }

            12 -> {
                // scope must be a non-null AutoplayInfo.
                if ((scope as AutoplayInfo).enabled) {
                    val state = captured as MutableState<Boolean>
                    DiskScreens.DEFAULT_INDEX
                    // Set only when autoplay is enabled. A disabled info leaves the state as it
                    // was and never resets it to false.
                    state.value = true
                }
                return Unit
            }

            13 -> {
                val tvPlayerState = captured as TvPlayerState
                val eventBus = tvPlayerState.eventBus
                if (scope == null) {
                    // isReady is cleared only when scope is null. With a non-null scope the ready
                    // flag keeps its value while everything below is reset.
                    tvPlayerState.isReady.value = false
                }
                tvPlayerState.retryCount.setCount(0)
                tvPlayerState.isFullscreen.value = false
                // Stall and buffer tracking are cleared together, so counts, start times, current
                // entries and the last report all start from zero. resetWindow runs between the
                // stall and buffer resets.
                val stallTracker = tvPlayerState.eventDispatcher.stallTracker as StallTracker
                stallTracker.hasStarted = false
                stallTracker.windowStartMs = 0L
                stallTracker.stalls.clear()
                stallTracker.lastStallStartMs = null
                stallTracker.clearPendingStall()
                stallTracker.stallCount = 0
                stallTracker.switchedIndexes.clear()
                stallTracker.nextAllowedPositionMs = 0L
                stallTracker.pendingSwitch = null
                stallTracker.switchCount = 0
                stallTracker.lastRebufferMs = null
                // The event bus is disabled and its duration and track index are reset alongside
                // the tracker.
                eventBus.enabled = false
                eventBus.durationMs = null
                // Any earlier playback error is dropped before the tunneling and buffering flags
                // are cleared.
                tvPlayerState.setPlaybackError(null)
                eventBus.trackIndex = 0
                tvPlayerState.isTunneling.value = false
                tvPlayerState.isBuffering.value = false
                return Unit
            }

            14 -> {
                val player = captured as ExoPlayer
                val handler = scope as SeekHandler?
                if (handler != null) {
                    // Pauses before reading currentPosition, so onSeek receives the position at
                    // which playback has stopped. With a null handler the player keeps playing.
                    player.pause()
                    handler.onSeek(player.currentPosition)
                }
                return Unit
            }

            15 -> {
                // The player is deactivated only when scope is non-null. The value of scope is
                // otherwise unused.
                if (scope != null) {
                    (captured as TvPlayerState).setActive(false)
                }
                return Unit
            }

            16 -> {
                val viewModel = scope as TvDetailsViewModel
                // captured must be a non-null String. The disk position is requested only when it
                // names the current episode.
                if (viewModel.isCurrentEpisode(captured as String)) {
                    TvDetailsViewModel.requestDiskPosition(viewModel)
                }
                return Unit
            }

            17 -> {
                val viewModel = scope as TvDetailsViewModel
                val source = viewModel.defaultSource
                // finished is set before resumeTransfers is called, so a later run for the same
                // source skips this block.
                if (source != null && source.started && !source.finished) {
                    source.finished = true
                    source.session.resumeTransfers()
                }
                val playEpisode = captured as PlayEpisode
                // Runs whether or not the source was resumed above. The pending episode takes the
                // episode and season number of captured.
                TvDetailsViewModel.enqueueEpisode(viewModel, PendingEpisode(playEpisode.episode, playEpisode.seasonNumber))
                return Unit
            }

            18 -> {
                val request = scope as StreamRequest
                // The session is released only when the request has no protocol, and false is
                // passed as the second argument.
                if (request.protocol == null) {
                    (captured as TvDetailsViewModel).releaseSession(request, false)
                }
                return Unit
            }

            19 -> {
                (scope as TvDetailsViewModel).requestTorrentInfo(captured as UiDispatcher)
                return Unit
            }

            20 -> {
                val bookmark = scope as PreparationBookmark?
                val positionMs = if (bookmark != null) bookmark.positionMs else 0L
                val viewModel = captured as TvDetailsViewModel
                val durationMs = bookmark?.durationMs ?: 0L
                viewModel.beginPlayback(positionMs, durationMs, false)
                return Unit
            }

            21 -> {
                val viewModel = scope as TvDetailsViewModel
                // Compared by identity, so a job that has since been replaced finishes without
                // clearing the newer job or touching the title.
                if (viewModel.detailsJob === captured) {
                    viewModel.detailsJob = null
                    viewModel.updateMediaTitle()
                }
                return Unit
            }

            22 -> {
                val stateFlow = (scope as TvDetailsViewModel).candidatesStateFlow
                // Switches the current source to HLS.
                while (true) {
                    val current = stateFlow.value
                    // A null value stays null, because ?.copy gives null. compareAndSet(null,
                    // null) then succeeds and the loop ends.
                    val updated = current?.copy(currentSourceId = "hls")
                    // Fails when another writer changed the value after it was read. The loop then
                    // re-reads and retries, so no concurrent update is lost.
                    if (stateFlow.compareAndSet(current, updated)) {
                        break
                    }
                }
                val callback = captured as (() -> Unit)?
                if (callback != null) {
                    callback.invoke()
                    return Unit
                }
                // Returns null rather than Unit when there is no callback, so a caller of invoke
                // can tell the two outcomes apart.
                return null
            }

            23 -> {
                val viewModel = scope as TvDetailsViewModel
                // Same identity rule as the details job: only the state this task was given is
                // cleared.
                if (viewModel.hlsState === captured) {
                    viewModel.hlsState = null
                }
                return Unit
            }

            24 -> {
                val key = scope as SortKey
                // True only for a FixedSortKey whose rank is at most captured's rank. For example,
                // rank 2 against 3 gives true and rank 4 against 3 gives false. Any other key type
                // gives false whatever its rank.
                return key is FixedSortKey && key.rank <= (captured as SortKey).rank
            }

            25 -> {
                // take copes with lists shorter than five. Each item uses its backdrop, falls back
                // to its poster, and is skipped when it has neither.
                val items = (scope as List<ContentItem>).take(5)
                val homeViewModel = captured as HomeViewModel
                for (item in items) {
                    val url = item.backdrop ?: item.poster
                    if (url != null) {
                        val builder = ImageRequest.Builder(homeViewModel.context)
                        builder.data(url)
                        // Backdrops are requested at 1280 by 720, while the posters below use 300
                        // by 450.
                        builder.size(Size(1280, 720))
                        val request = builder.build()
                        homeViewModel.imageLoader.enqueue(request)
                    }
                }
                return Unit
            }

            26 -> {
                // Covers up to thirty items and uses only posters. An item without a poster is
                // skipped, with no fallback.
                val items = (scope as List<ContentItem>).take(30)
                val homeViewModel = captured as HomeViewModel
                for (item in items) {
                    val url = item.poster
                    if (url != null) {
                        val builder = ImageRequest.Builder(homeViewModel.context)
                        builder.data(url)
                        builder.size(Size(300, 450))
                        val request = builder.build()
                        homeViewModel.imageLoader.enqueue(request)
                    }
                }
                return Unit
            }

            27 -> {
                val styledText = scope as StyledText
                val url: String? = styledText.state.value
                var intent: Intent? = null
                if (url != null) {
                    // The state is cleared before the intent is built, so the same url is not
                    // opened again on a later run.
                    styledText.state.value = null
                    // Uri.parse does not validate its input, so a malformed url still produces an
                    // intent here. The flag value is added as given.
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(268468224)
                }
                if (intent != null) {
                    (captured as Context).startActivity(intent)
                }
                return Unit
            }

            28 -> {
                val searchViewModel = captured as SearchViewModel
                val query = scope as String
                // isBlank is true for empty and whitespace-only text, so a query of spaces
                // refreshes instead of searching.
                if (query.isBlank()) {
                    searchViewModel.refresh()
                } else {
                    searchViewModel.search(query)
                }
                return Unit
            }

            else -> {
                val session = scope as TorrentSession
                // A closed session gives true without calling covers. Because of the
                // short-circuit, captured is cast to PieceRange only while the session is open.
                return session.closed || session.completion.covers(captured as PieceRange)
            }
        }
    }
}

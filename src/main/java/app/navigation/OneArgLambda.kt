/*
 * Packs many different one-argument callbacks into one function class: the kind fixed at
 * construction chooses the body, and capture1 to capture3 hold its inputs. The bodies fall into a
 * few groups. Some build lifecycle or player disposers, or map image states. Some lay out rows and
 * focus rules. Some are Boolean predicates over a piece index used by the torrent engine. Others
 * update shared engine, cache, snapshot and subscription tables, usually under a lock and only
 * when an identity check shows the caller's entry is still current. Each branch casts its captures
 * and p1, so a mismatched kind fails with ClassCastException when invoked.
 */
package app.navigation

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import kotlin.coroutines.Continuation as ResumeHandle
import cache.CacheManager
import cache.CacheRequest
import common.IndexedLambda
import app.listtypes.ItemTypeLambda as KeyLambda
import feature.ScopedTask
import androidx.compose.ui.focus.FocusProperties as FocusRules
import androidx.compose.ui.focus.FocusRequester as FocusTarget
import functions.CapturingLambda
import androidx.compose.ui.graphics.painter.Painter as ImagePainter
import home.HomeAction
import home.HomeTasks
import coil3.compose.AsyncImagePainter.State.Error as ErrorState
import coil3.compose.AsyncImagePainter.State as ImageState
import coil3.compose.AsyncImagePainter.State.Loading as LoadingState
import items.ItemStore
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.BitSet
import java.util.concurrent.CancellationException
import app.lists.ItemKeyLambda as KeyedLambda
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import androidx.compose.foundation.lazy.LazyListScope as LazyRowScope
import locks.KeyedLock
import observers.LifecycleCallback
import org.tordelor.torrent.libtorrent.CacheEntry
import org.tordelor.torrent.libtorrent.EngineLambda
import org.tordelor.torrent.libtorrent.FileRegistry
import org.tordelor.torrent.libtorrent.LoadRequest
import org.tordelor.torrent.libtorrent.PieceFilter
import org.tordelor.torrent.libtorrent.PieceRequester
import tracking.PieceTracker
import org.tordelor.torrent.libtorrent.PieceWindow
import org.tordelor.torrent.libtorrent.PredicateLambda
import org.tordelor.torrent.libtorrent.ReaderOwner
import org.tordelor.torrent.libtorrent.RequestPolicy
import org.tordelor.torrent.libtorrent.ResumeBitmapWrite
import org.tordelor.torrent.libtorrent.SnapshotSource
import org.tordelor.torrent.libtorrent.StopReason
import org.tordelor.torrent.libtorrent.StorageHolder
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.torrent.libtorrent.TorrentKey
import org.tordelor.torrent.libtorrent.TorrentReader
import app.player.PlaybackSession as PlayerController
import app.player.DisposableAction as PlayerDisposer
import playback.RowItemLambda
import playback.TrackKeyLambda
import coil3.request.NullRequestDataException as MissingDataException
import androidx.compose.runtime.MutableState
import segments.SegmentKey
import sources.SourceGroup
import sources.SourceItem
import sources.SourcesViewModel
import org.tordelor.torrent.libtorrent.StorageTarget
import subscriptions.Subscription
import subscriptions.SubscriptionRegistry
import subscriptions.SubscriptionTarget
import org.tordelor.torrent.libtorrent.CompletionSignal
import tasks.PendingTask
import tasks.TaskJob
import kotlinx.coroutines.launch

/** One-argument lambda; the kind selects the body. */
class OneArgLambda : (Any?) -> Any? {
    /**
     * Chooses the branch of invoke; 20 or any unlisted value runs HomeTasks.collect with the
     * captures and a ResumeHandle.
     */
    @JvmField val kind: Int
    @JvmField val capture1: Any?
    @JvmField val capture2: Any?
    @JvmField val capture3: Any?

    constructor(capture1: Any?, capture2: Any?, capture3: Any?, kind: Int) {
        this.kind = kind
        this.capture1 = capture1
        this.capture2 = capture2
        this.capture3 = capture3
    }

    /**
     * Builds kind 2; selectedKey goes in capture3 and onSelect in capture2, the slots that branch
     * reads.
     */
    constructor(items: List<*>, selectedKey: String, onSelect: (Any?) -> Any?) {
        kind = 2
        capture1 = items
        capture3 = selectedKey
        capture2 = onSelect
    }

    /**
     * What comes back depends on the kind: Unit for side effects, a Boolean for the piece
     * predicates, a disposer object, an image state, or the result of a delegated call.
     */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val owner = capture1 as LifecycleOwner
            val onEvent = capture2 as (Any?) -> Any?
            val context = capture3 as Context
            // The observer is added to the owner's lifecycle at once, and the returned
            // ObserverDisposer is built from the same owner and observer.
            val observer = LifecycleCallback(onEvent, 1, context)
            owner.lifecycle.addObserver(observer)
            ObserverDisposer(owner, 0, observer)
        }
        1 -> {
            // A null painter leaves the matching state unchanged. For example, an ErrorState whose
            // throwable is MissingDataException stays as it is when missingPainter is null, even
            // if errorPainter is set.
            val loadingPainter = capture1 as ImagePainter?
            val missingPainter = capture2 as ImagePainter?
            val errorPainter = capture3 as ImagePainter?
            var state = p1 as ImageState
            // Swap in the supplied painters for loading and failed states
            if (state is LoadingState) {
                if (loadingPainter != null) {
                    state = LoadingState(loadingPainter)
                }
            } else if (state is ErrorState) {
                val result = state.result
                if (result.throwable is MissingDataException) {
                    if (missingPainter != null) {
                        state = ErrorState(missingPainter, result)
                    }
                } else if (errorPainter != null) {
                    state = ErrorState(errorPainter, result)
                }
            }
            state
        }
        2 -> {
            val items = capture1 as List<*>
            val selectedKey = capture3 as String
            val onSelect = capture2 as (Any?) -> Any?
            val scope = p1 as LazyRowScope
            // Emits one lazy-row entry per item; keys and content types are derived from the same
            // list the rows render.
            val keyFactory = TrackKeyLambda(1)
            val size = items.size
            val key = KeyedLambda(keyFactory, 10, items)
            val contentType = KeyLambda(3, items)
            val itemContent = RowItemLambda(items, selectedKey, onSelect, 0)
            scope.items(size, key, contentType) { index -> itemContent.Content(this, index) }
            Unit
        }
        3 -> {
            // Nothing runs now; the PlayerDisposer only bundles the controller, player and dispose
            // callback.
            val controller = capture1 as PlayerController
            val player = capture2 as ExoPlayer
            val onDispose = capture3 as () -> Any?
            PlayerDisposer(controller, player, onDispose, 0)
        }
        4 -> {
            // Kinds 4 to 6 all launch a ScopedTask in the view model's scope on its ioContext.
            // They differ only in the captured item or group and in the kind number passed to
            // ScopedTask.
            val viewModel = capture1 as SourcesViewModel
            val item = capture2 as SourceItem
            val action = capture3 as HomeAction
            viewModel.viewModelScope.launch(viewModel.ioContext, block = ScopedTask(viewModel, item, action, null, 8))
            Unit
        }
        5 -> {
            val viewModel = capture1 as SourcesViewModel
            val item = capture2 as SourceItem
            val job = capture3 as TaskJob
            viewModel.viewModelScope.launch(viewModel.ioContext, block = ScopedTask(item, job, viewModel, null, 11))
            Unit
        }
        6 -> {
            val viewModel = capture1 as SourcesViewModel
            val group = capture2 as SourceGroup
            val action = capture3 as HomeAction
            viewModel.viewModelScope.launch(viewModel.ioContext, block = ScopedTask(viewModel, group, action, null, 7))
            Unit
        }
        7 -> {
            // Installs the focus enter rule, which uses the items and target, and the exit rule,
            // which uses the captured state value.
            val items = capture1 as ArrayList<*>
            val target = capture2 as FocusTarget
            val state = capture3 as MutableState<*>
            val rules = p1 as FocusRules
            rules.enter = CapturingLambda(items, 9, target) as (androidx.compose.ui.focus.FocusDirection) -> FocusTarget
            rules.exit = StateLambda(state, 17) as (androidx.compose.ui.focus.FocusDirection) -> FocusTarget
            Unit
        }
        8 -> {
            // An index is included when it lies in range, is listed in extraPieces, or lies within
            // window.start..window.end. Only when all three checks fail does the fallback decide.
            // With range 0..9, window 20..30 and no extras, 5 and 25 are true and 15 returns
            // fallback(15).
            val range = capture1 as IntRange
            val window = capture2 as PieceWindow
            val fallback = capture3 as CapturingLambda
            val index = p1 as Int
            var included = true
            if (index !in range) {
                val extra = window.extraPieces
                if (extra == null || !extra.contains(index)) {
                    if ((index > window.end || window.start > index) && !(fallback.invoke(index) as Boolean)) {
                        included = false
                    }
                }
            }
            included
        }
        9 -> {
            // The registry is updated only when there is no current snapshot or its key is the
            // very same object as key (identity, not equality).
            val source = capture1 as SnapshotSource
            val key = capture2 as SegmentKey
            val registry = capture3 as FileRegistry
            val snapshot = source.current()
            if (snapshot == null || snapshot.key === key) {
                val snapshots = registry.snapshots
                // Keys matching the predicate built from key are purged first. Then the exact key
                // is either mapped to the snapshot or removed when there is none.
                snapshots.keys.removeIf(PredicateLambda(IndexedLambda(22, key), 1))
                if (snapshot != null) {
                    snapshots.put(key, snapshot)
                } else {
                    snapshots.remove(key)
                }
            }
            Unit
        }
        10 -> {
            // True only when some reader registered under name has this exact owner and a piece
            // mask containing index; no reader set means false.
            val engine = capture1 as TorrentEngine
            val name = capture2 as String
            val owner = capture3 as ReaderOwner
            val index = p1 as Int
            val readers = engine.readers[name] as Set<*>?
            readers != null && readers.any {
                val reader = it as TorrentReader
                reader.owner === owner && reader.pieceMask().has(index)
            }
        }
        11 -> {
            // storageRef must be filled before this runs; otherwise it throws
            // UninitializedPropertyAccessException for "storage". The holder's target is set
            // before the registry assignment.
            val storageRef = capture1 as Ref.ObjectRef<*>
            val engine = capture2 as TorrentEngine
            val key = capture3 as TorrentKey
            val target = p1 as StorageTarget
            val storage = storageRef.element
            if (storage == null) {
                Intrinsics.throwUninitializedPropertyAccessException("storage")
                throw NullPointerException()
            }
            (storage as StorageHolder).target = target
            engine.storageRegistry.assign(key, target)
            Unit
        }
        12 -> {
            // Does nothing once the stopped flag is set. Otherwise it clears running, completes
            // the signal, releases the reader and records why it stopped: Cancelled for a
            // CancellationException, Failed for any other cause, NotMemory when cause is null.
            val stopped = capture1 as Ref.BooleanRef
            val reader = capture2 as TorrentReader
            val completion = capture3 as CompletionSignal
            val cause = p1 as Throwable?
            if (!stopped.element) {
                reader.running.set(false)
                completion.complete()
                reader.release()
                reader.status.update(
                    if (cause is CancellationException) StopReason.Cancelled
                    else if (cause != null) StopReason.Failed
                    else StopReason.NotMemory
                )
            }
            Unit
        }
        13 -> {
            // policy.accepts is evaluated first; the list lookup runs only when the requester is
            // accepted.
            val policy = capture1 as RequestPolicy
            val requester = capture2 as PieceRequester
            val indices = capture3 as ArrayList<*>
            val index = p1 as Int
            policy.accepts(requester) && indices.contains(index)
        }
        14 -> {
            // Wanted means not yet done, not already seen, and set in the filter; the checks stop
            // at the first failure.
            val tracker = capture1 as PieceTracker
            val seen = capture2 as LinkedHashSet<*>
            val filter = capture3 as PieceFilter
            val index = (p1 as Int)
            !tracker.isFinished(index) && !seen.contains(index) && filter.wanted.has(index)
        }
        15 -> {
            // The action runs under the lock only while the entry's token is still the one mapped
            // to its key; otherwise the result is null.
            val locks = capture1 as KeyedLock
            val entry = capture2 as CacheEntry
            val action = capture3 as () -> Any?
            synchronized(locks.lock) {
                if ((locks.entries as HashMap<*, *>)[entry.key] === entry.token) action() else null
            }
        }
        16 -> ResumeBitmapWrite(capture1, capture2, capture3).invoke(p1)
        17 -> {
            // The pending entry is removed only when it is still this task, so a newer task
            // registered for the same file is kept.
            val manager = capture1 as CacheManager
            val file = capture2 as File
            val task = capture3 as PendingTask
            synchronized(manager.lock) {
                if (manager.pendingTasks[file] === task) {
                    manager.pendingTasks.remove(file)
                }
            }
            Unit
        }
        18 -> {
            // Returns whatever the loader returns; the EngineLambda passed along carries the
            // manager and cacheRequest.
            val manager = capture1 as CacheManager
            val request = capture2 as LoadRequest
            val cacheRequest = capture3 as CacheRequest
            manager.loader.load(request, EngineLambda(manager, 4, cacheRequest))
        }
        19 -> {
            // Only an active subscription is removed, and the removal names both target.id and
            // this subscription.
            val subscription = capture1 as Subscription
            val registry = capture2 as SubscriptionRegistry
            val target = capture3 as SubscriptionTarget
            if (subscription.active) {
                registry.subscriptions.remove(target.id, subscription)
            }
            Unit
        }
        else -> HomeTasks.collect(capture1 as ItemStore, capture2 as ArrayList<*>, capture3 as LinkedHashSet<*>, p1 as ResumeHandle<*>)
    }
}

/*
 * Runs one of many small coroutine bodies from a single suspend-lambda class, choosing the body by
 * an integer tag fixed at construction. create makes a fresh copy that carries the same tag and
 * captured object. invoke runs that copy's invokeSuspend. invokeSuspend switches on tag and then
 * on label, the resume state, which is 0 on first entry and 1 or 2 after a suspension. Each branch
 * casts capture to the one type it needs, so a tag and its captured object must always match. Tag
 * 22 reuses label to hold a stream id and never suspends.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package app.torrent

import app.ui.content.ContentScreenKt
import activation.ActivationError
import activation.CountdownBlock
import activation.PollActivationBlock
import activation.ShowingCode
import tv.activation.TvActivationViewModel
import adapters.MergedCollector
import adapters.MergedSuspendBlock
import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope
import app.tvdetails.SuspendCall
import app.watchnext.WatchNextSync
import blocks.UpdateBlock
import callbacks.FrameCallback
import channelflow.ChannelFlow
import channelflow.StateTrackingCollector
import channelflow.TransformLatestFlow
import channels.BufferOverflow
import channels.ProducerScope
import collectors.LambdaCollector
import concurrency.Builders
import concurrency.JobSupport
import concurrency.UnexpectedResumeException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import data.SyncRepository
import flowbuilders.BlockFlow
import flows.FlowDefaults
import flows.FlowOps
import flows.OnStartFlow
import flows.StateFlowImpl
import focus.FocusTarget
import frames.FrameAction
import frames.FrameClocks
import kotlin.Function1
import kotlin.Function2
import gestures.FrameDrivenNode
import gestures.FrameHandleImpl
import gestures.IdleFrame
import gestures.InteractionTracker
import gestures.ScrollTarget
import holder.StateCollector
import holder.StateHolder
import holder.StateTransform
import input.PointerInputNode
import interaction.InteractionObserver
import media.FrameTicker
import model.ActivationCode
import model.Profile
import org.tordelor.torrent.libtorrent.ReadReason
import org.tordelor.torrent.libtorrent.ReadRequest
import org.tordelor.torrent.libtorrent.ReadTarget
import org.tordelor.torrent.libtorrent.ReadyWaiter
import org.tordelor.torrent.libtorrent.SessionGate
import org.tordelor.torrent.libtorrent.StreamEntry
import org.tordelor.torrent.libtorrent.StreamReader
import org.tordelor.torrent.libtorrent.SuspendTask
import org.tordelor.torrent.libtorrent.TorrentShutdown
import org.tordelor.torrent.libtorrent.TorrentSuspendBlock
import org.tordelor.torrent.libtorrent.WorkerHandle
import org.tordelor.tv.ServiceProvider
import pieces.PieceKey
import player.PlaybackNode
import profile.ProfileFailed
import profile.ProfileLoaded
import profile.ProfileScreenKt
import profile.ProfileViewModel
import reads.ReadPlan
import relay.EventRelay
import relay.EventRelayCollector
import relay.SyncViewModel
import results.ResultBox
import results.ResultFailure
import sections.SectionViewModel
import settings.SettingsSynchronizer
import startup.StartupGate
import app.background.task.Updater
import java.net.HttpURLConnection
import java.net.URLConnection
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

// Branching suspend lambda handler — dispatched based on type tag.
class BranchingSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch of invokeSuspend. It is 0 for the arity constructor, 22 and 25 for the
     * typed constructors, and otherwise the value passed in.
     */
    val tag: Int
    /**
     * The single object the chosen branch works on, such as a view model, a node, a scope or a
     * connection. Each branch casts it to one fixed type, so a mismatched type fails with
     * ClassCastException at run time.
     */
    var capture: Any? = null

    // Resume state; for tag 22 it carries the stream id instead.
    var label: Int = 0

    /**
     * Tag 0 form. Nothing is captured here; create later stores its receiver argument in the
     * capture of the copy it builds.
     */
    constructor(arity: Int, c: Continuation<*>?) : super(arity, c) { this.tag = 0 }

    /**
     * General form used for every tag except 0, 22 and 25. create rebuilds it with the same tag
     * and capture.
     */
    constructor(tag: Int, c: Continuation<*>?, c2: Any?) : super(2, c) { this.tag = tag; this.capture = c2 }

    /**
     * Stream-read form. label is preset to the stream id, so the copy made by create starts branch
     * 22 with that id instead of a resume state.
     */
    constructor(repository: StreamReader, label: Int, c: Continuation<*>?) : super(2, c) {
        this.tag = 22; this.capture = repository; this.label = label
    }

    /**
     * Wraps a one-argument block that branch 25 calls with this continuation.
     */
    constructor(block: Function1<Any?, Any?>, c: Continuation<*>?) : super(2, c) {
        this.tag = 25; this.capture = block
    }

    /**
     * Builds the instance that actually runs and leaves this one reusable. The checks go from most
     * specific to most general, so tag 22 and 25 copies keep their typed fields and tag 0 copies
     * take obj as their capture. Example: a tag 0 lambda invoked with a producer scope yields a
     * copy whose capture is that scope.
     */
    override fun create(obj: Any?, completion: Continuation<*>): Continuation<*> {
        if (this.tag == 22) return BranchingSuspendLambda(this.capture as StreamReader, this.label, completion)
        @Suppress("UNCHECKED_CAST")
        if (this.tag == 25) return BranchingSuspendLambda(this.capture as Function1<Any?, Any?>, completion)
        if (this.tag != 0) return BranchingSuspendLambda(this.tag, completion, this.capture)
        // Arity 2 is used here whatever arity the template was built with.
        val block = BranchingSuspendLambda(2, completion)
        block.capture = obj
        return block
    }

    /**
     * Runs a fresh copy from create on every call. For tags 9, 13 and 23 the copy's return is
     * dropped and the suspended marker is always returned. For tag 22, Unit is always returned.
     * For every other tag the branch result passes straight through, whether it is a value or the
     * marker.
     */
    override fun invoke(p: Any?, obj: Any?): Any? {
        val block = this.create(p, obj as Continuation<*>) as BranchingSuspendLambda
        return when (this.tag) {
            9, 13, 23 -> {
                block.invokeSuspend(Unit)
                CoroutineSingletons.COROUTINE_SUSPENDED
            }
            22 -> {
                block.invokeSuspend(Unit)
                Unit
            }
            else -> block.invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(obj: Any?): Any? {
        // Compared by identity with each callee's return to detect that the call suspended and
        // will resume this continuation later.
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED

        when (this.tag) {
            0 -> {
                // Shared pattern in most branches: label 0 is first entry, label 1 means resumed
                // after the single suspension point, and any other value is rejected with
                // IllegalStateException.
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val scope = capture as ProducerScope
                    val lifecycle = ProcessLifecycleOwner.get().lifecycle
                    val isStarted = Ref.BooleanRef()
                    // Records whether the process is already at least STARTED when production
                    // begins, so the observer starts from the true current state.
                    isStarted.element = lifecycle.currentState >= Lifecycle.State.STARTED
                    val observer = ForegroundObserver(isStarted, scope)
                    lifecycle.addObserver(observer)
                    // Bundles the lifecycle and the observer just added and hands them to
                    // awaitClose, so this producer stays in this branch until its scope closes.
                    val removal = LifecycleBlock(lifecycle, 0, observer)
                    // Set before the call, so a later resume lands in the label 1 path, which only
                    // checks the resumed value and returns Unit.
                    label = 1
                    if (ContentScreenKt.awaitClose(scope, removal, this) === suspended) return suspended
                }
                return Unit
            }
            1 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val store = (capture as SyncRepository).store
                    label = 1
                    // Tag 1 serves as the onStart action that tag 10 builds. It refreshes the
                    // repository's store once and then returns Unit.
                    if (store.refresh(this) === suspended) return suspended
                }
                return Unit
            }
            2 -> {
                val holder = capture as StateHolder
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val state = holder.state
                    val transform = StateTransform(0, null, holder)
                    val concurrency = FlowDefaults.concurrency
                    val context = EmptyCoroutineContext.INSTANCE
                    val overflow = BufferOverflow.SUSPEND
                    // The holder's state flow first passes through a transform-latest stage built
                    // from the holder.
                    val latest = TransformLatestFlow(transform, state, context, -2, overflow)
                    val block = MergedSuspendBlock(10, null, holder)
                    val onEach = StateTransform(block as Function2<*, *, *>, null)
                    // A second transform-latest stage wraps MergedSuspendBlock around the first.
                    // The chain is collected into StateCollector, so the holder is both the source
                    // and the receiver at every stage.
                    val chained: ChannelFlow = TransformLatestFlow(onEach, latest, context, -2, overflow)
                    val collector = StateCollector(holder)
                    label = 1
                    if (chained.collect(collector, this) === suspended) return suspended
                }
                return Unit
            }
            3 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    return Unit
                }
                ContentScreenKt.throwIfFailed(obj)
                // Mutable slot shared with LambdaCollector, so it can keep the latest interaction
                // across emissions.
                val latest = Ref.ObjectRef<Any?>()
                val source = capture as InteractionObserver
                val interactions = source.interactionSource.interactions
                val collector = LambdaCollector(latest, 7, source)
                label = 1
                // Collecting a state flow never completes normally.
                StateFlowImpl.collect(interactions, collector, this)
                // Always reports suspension. If the coroutine is resumed, the label 1 path checks
                // the value and returns Unit.
                return suspended
            }
            4 -> {
                // Fallback text used by both error paths below when the exception has no message.
                val fallbackMessage = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043a\u043e\u0434 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438"
                val viewModel = capture as TvActivationViewModel
                val state = viewModel.state
                val device = viewModel.device
                // Collects any non-cancellation exception from the request or from handling its
                // result, so both end in one logging and error-state step.
                var failure: Exception? = null
                var result: Any? = null
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    try {
                        ContentScreenKt.throwIfFailed(obj)
                        // On resume the value arrives wrapped, so it is unwrapped from ResultBox
                        // before use.
                        result = (obj as ResultBox).value
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown instead of being shown as an activation error,
                        // so a cancelled scope ends the coroutine.
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    try {
                        // Client id, device name and Build.MODEL are read before the request. An
                        // exception from any of them takes the same error path as a failed
                        // request.
                        val clientId = device.clientId()
                        val deviceName = device.deviceName()
                        val model = Build.MODEL
                        val api = viewModel.api
                        label = 1
                        result = api.requestCode(clientId, deviceName, model, this)
                        if (result === suspended) return suspended
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                if (failure == null) {
                    try {
                        // The result may itself carry a failure. A non-null exception shows an
                        // ActivationError with its message; otherwise the value is cast to
                        // ActivationCode.
                        val error = ResultBox.exceptionOrNull(result)
                        if (error == null) {
                            val code = result as ActivationCode
                            val expiresIn = code.expiresInSeconds
                            val userCode = code.userCode
                            // The code and its lifetime are shown first, and only then do polling
                            // and the countdown start.
                            state.updateState(null, ShowingCode(expiresIn, userCode, "tvapp.example/activate"))
                            val deviceCode = code.deviceCode
                            val interval = code.intervalSeconds
                            // Earlier poll and countdown jobs are cancelled before new ones are
                            // launched, so requesting a new code twice leaves one of each running.
                            // Polling uses the code's interval and device code; the countdown uses
                            // its expiry in seconds.
                            viewModel.pollJob?.cancel(null)
                            viewModel.pollJob = Builders.launch(viewModel.viewModelScope, null, null, PollActivationBlock(interval, viewModel, deviceCode, null), 3)
                            viewModel.countdownJob?.cancel(null)
                            viewModel.countdownJob = Builders.launch(viewModel.viewModelScope, null, null, CountdownBlock(expiresIn, viewModel, null), 3)
                        } else {
                            val message = error.message
                            state.updateState(null, ActivationError(message ?: fallbackMessage))
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                // Reached for any captured failure, including one thrown while updating state or
                // launching the jobs above.
                if (failure != null) {
                    // Logs under the TvActivationVM tag before the error state is shown.
                    Log.w("TvActivationVM", "requestNewCode failed", failure)
                    val message = failure.message
                    state.updateState(null, ActivationError(message ?: fallbackMessage))
                }
                return Unit
            }
            5 -> {
                val sectionViewModel = capture as SectionViewModel
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val repository = sectionViewModel.repository
                    val section = sectionViewModel.section
                    // The section and repository feed a block wrapped as a cold flow. It is
                    // collected into MergedCollector with the view model as receiver, and the
                    // branch ends when that flow completes.
                    val block = TorrentSuspendBlock(section, repository, null, 17)
                    val flow = BlockFlow(block)
                    val collector = MergedCollector(2, sectionViewModel)
                    label = 1
                    if (flow.collect(collector, this) === suspended) return suspended
                }
                return Unit
            }
            6 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val callback = FrameCallback(13)
                    label = 1
                    // Waits for one frame from the frame clock in this coroutine's context before
                    // asking for focus.
                    if (FrameClocks.of(context).withFrame(callback, this) === suspended) return suspended
                }
                // Runs both on first entry and on resume. An IllegalStateException from
                // requestFocus is ignored, and the branch still returns Unit.
                try {
                    (this.capture as FocusTarget).requestFocus()
                } catch (_: IllegalStateException) {
                }
                return Unit
            }
            7 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    // Branches 7, 16, 20 and 25 return the callee's value directly on first entry
                    // and the resumed value on resume, so the caller sees the call's result either
                    // way.
                    return obj
                }
                ContentScreenKt.throwIfFailed(obj)
                label = 1
                return (this.capture as SuspendCall).invoke(this)
            }
            8 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    // Tags 8, 12, 14, 18, 19, 21, 26 and 27 share one shape: make one suspending
                    // call on the captured object, then return Unit, either at once if the call
                    // did not suspend or on resume.
                    val ticker = capture as FrameTicker
                    label = 1
                    if (FrameTicker.run(ticker, this) === suspended) return suspended
                }
                return Unit
            }
            9 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    // The event collection is not expected to end, so a normal resume is turned
                    // into an error.
                    throw UnexpectedResumeException(0)
                }
                ContentScreenKt.throwIfFailed(obj)
                val relay = capture as EventRelay
                val events = relay.source.events
                val collector = EventRelayCollector(relay, 0)
                label = 1
                // The return of collect is not checked; the branch always reports suspension.
                events.flow.collect(collector, this)
                return suspended
            }
            10 -> {
                val viewModel = capture as SyncViewModel
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val repository = viewModel.syncRepository
                    val items = repository.store.items
                    // A tag 1 lambda over the same repository runs as the onStart action. The
                    // store is therefore refreshed before its items flow is collected into
                    // MergedCollector.
                    val onStart = BranchingSuspendLambda(1, null, repository)
                    val flow = OnStartFlow(onStart, items)
                    val collector = MergedCollector(5, viewModel)
                    label = 1
                    if (flow.collect(collector, this) === suspended) return suspended
                }
                return Unit
            }
            11 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    return Unit
                }
                ContentScreenKt.throwIfFailed(obj)
                // Three mutable slots shared with StateTrackingCollector, so it can keep state
                // between emissions.
                val first = Ref.ObjectRef<Any?>()
                val second = Ref.ObjectRef<Any?>()
                val third = Ref.ObjectRef<Any?>()
                val tracker = capture as InteractionTracker
                val interactions = tracker.interactionSource.interactions
                val collector = StateTrackingCollector(first, second, third, tracker, 1)
                label = 1
                // Collecting a state flow never completes normally.
                StateFlowImpl.collect(interactions, collector, this)
                return suspended
            }
            12 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val target = capture as ScrollTarget
                    label = 1
                    if (ProfileScreenKt.scroll(target, null, this) === suspended) return suspended
                }
                return Unit
            }
            13 -> {
                // Drives a loop: receive a request, then, while the node has a frame handle, wait
                // one frame and cancel that handle. label 1 marks a pending receive and label 2 a
                // pending frame wait.
                val node = capture as FrameDrivenNode
                var receiveFirst = true
                if (label != 0) {
                    if (label == 1) {
                        ContentScreenKt.throwIfFailed(obj)
                        // Resuming after a receive goes straight to the loop, because the request
                        // has already arrived.
                        receiveFirst = false
                    } else {
                        if (label != 2) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        ContentScreenKt.throwIfFailed(obj)
                        // Resuming after a frame wait cancels the pending handle first. The next
                        // request is then received before the loop is entered.
                        val handle = node.frameHandle
                        if (handle != null) {
                            (handle as FrameHandleImpl).cancel()
                        }
                    }
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                }
                // A receive happens only when the node has a request channel; with none, the loop
                // is entered directly.
                if (receiveFirst) {
                    val requests = node.requests
                    if (requests != null) {
                        label = 1
                        if (requests.receive(this) === suspended) return suspended
                    }
                }
                // Waits for a frame while a handle is pending, then for the next request; loops until suspended.
                while (true) {
                    if (node.frameHandle != null) {
                        val idle = IdleFrame.INSTANCE
                        label = 2
                        if (FrameClocks.of(context).withFrame(FrameAction(idle, 0), this) === suspended) {
                            // Breaking out only leads to returning the suspended marker. Work
                            // continues when the resume re-enters through the label checks above.
                            break
                        }
                        val handle = node.frameHandle
                        if (handle != null) {
                            (handle as FrameHandleImpl).cancel()
                        }
                    }
                    val requests = node.requests
                    if (requests != null) {
                        label = 1
                        if (requests.receive(this) === suspended) {
                            break
                        }
                    }
                }
                return suspended
            }
            14 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val node = capture as PointerInputNode
                    val handler = node.handler
                    label = 1
                    if (handler.invoke(node, this) === suspended) return suspended
                }
                return Unit
            }
            15 -> {
                // Stays Unit unless join suspends, in which case the marker is returned so the
                // caller waits.
                var result: Any? = Unit
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val node = capture as PlaybackNode
                    label = 1
                    val value = node.job.join(this)
                    if (value === suspended) result = suspended
                }
                return result
            }
            16 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    return obj
                }
                ContentScreenKt.throwIfFailed(obj)
                val task = capture as SuspendTask
                label = 1
                return task.invoke(this)
            }
            17 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val completion = (capture as SessionGate).completion
                    label = 1
                    if ((completion as JobSupport).join(this) === suspended) return suspended
                }
                // Returns true once the gate's completion job has finished, whether on first entry
                // or after resume.
                return true
            }
            18 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val ready = (capture as StartupGate).ready
                    label = 1
                    if (ready.await(this) === suspended) return suspended
                }
                return Unit
            }
            19 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val ready = (capture as ReadyWaiter).ready
                    label = 1
                    if (ready.await(this) === suspended) return suspended
                }
                return Unit
            }
            20 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    return obj
                }
                ContentScreenKt.throwIfFailed(obj)
                val job = (capture as WorkerHandle).job
                label = 1
                return job.join(this)
            }
            21 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val shutdown = capture as TorrentShutdown
                    label = 1
                    if (shutdown.shutdown(this) === suspended) return suspended
                }
                return Unit
            }
            22 -> {
                ContentScreenKt.throwIfFailed(obj)
                // Makes at most two read attempts for one stream. The shared state is locked only
                // to plan and to confirm, never during the read itself.
                val state = (capture as StreamReader).state
                val streamId = this.label
                for (attempt in 0 until 2) {
                    // The plan is null if the stream entry, reader, piece index, pending target or
                    // matching target is missing, or if the current offset is already at or past
                    // the end of the target range. A null plan ends the loop.
                    val plan: ReadPlan? = synchronized(state) {
                        val entry = state.streams.get(streamId) as StreamEntry? ?: return@synchronized null
                        val reader = state.reader ?: return@synchronized null
                        val pieceIndex = entry.pieceIndex ?: return@synchronized null
                        val pending = state.pending ?: return@synchronized null
                        val target = pending.value as ReadTarget? ?: return@synchronized null
                        // Example: for stream 3 with piece index 7, the pending target is used
                        // only if its key equals PieceKey(3, 7).
                        val matching = if (target.key == PieceKey(streamId, pieceIndex)) target else null
                        if (matching == null) return@synchronized null
                        val offset = state.offsetOf(entry.position)
                        if (offset >= matching.range.end) return@synchronized null
                        // Records the generation and position seen now, so the confirm step can
                        // tell whether anything changed during the read.
                        ReadPlan(reader, matching.key, state.generation, entry.position, ReadRequest(ReadReason.PlaybackRead, offset))
                    }
                    if (plan == null) {
                        break
                    }
                    // The read runs outside the lock, so other threads can move the stream or
                    // change the generation meanwhile.
                    val result = (plan.reader as StreamReader).read(plan.key as PieceKey, plan.request as ReadRequest)
                    // The read counts only if the stream did not move on while it ran.
                    val accepted = synchronized(state) {
                        val entry = state.streams.get(streamId) as StreamEntry?
                        val current = if (state.generation == plan.generation && entry?.position == plan.position) {
                            val pieceIndex = entry!!.pieceIndex
                            val piece = (plan.key as PieceKey).piece
                            pieceIndex != null && pieceIndex == piece
                        } else {
                            false
                        }
                        if (current) {
                            state.generation += 1L
                        }
                        current
                    }
                    // A non-null result is completed with the accepted flag either way, so a stale
                    // read is still handed back to the reader.
                    if (result != null) {
                        (plan.reader as StreamReader).complete(result, accepted)
                    }
                    // A rejected read loops once more with a fresh plan. After the second attempt
                    // the branch returns Unit regardless.
                    if (accepted) {
                        break
                    }
                }
                return Unit
            }
            23 -> {
                // Ties a connection's life to the coroutine. It waits until cancelled, and however
                // it ends, the throwable is caught so the connection can be handled before the
                // throwable is rethrown.
                val failure: Throwable = if (label == 0) {
                    ContentScreenKt.throwIfFailed(obj)
                    try {
                        label = 1
                        Builders.awaitCancellation(this)
                        return suspended
                    } catch (e: Throwable) {
                        e
                    }
                } else {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    try {
                        ContentScreenKt.throwIfFailed(obj)
                        // A normal resume is not expected, so it is turned into an exception that
                        // takes the same disconnect path.
                        throw UnexpectedResumeException(0)
                    } catch (e: Throwable) {
                        e
                    }
                }
                val connection = capture as URLConnection
                // Only HTTP connections are disconnected; other URLConnection types are left as
                // they are.
                if (connection is HttpURLConnection) {
                    connection.disconnect()
                }
                throw failure
            }
            24 -> {
                val viewModel = capture as ProfileViewModel
                val state = viewModel.state
                val result: Any?
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    // On resume the fetch result arrives wrapped in ResultBox and is unwrapped
                    // first.
                    result = (obj as ResultBox).value
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val api = viewModel.api
                    label = 1
                    result = api.fetchProfile(this)
                    if (result === suspended) return suspended
                }
                // A value that is not a ResultFailure becomes ProfileLoaded, and a result holding
                // an exception becomes ProfileFailed.
                if (result !is ResultFailure) {
                    state.updateState(null, ProfileLoaded(result as Profile))
                }
                if (ResultBox.exceptionOrNull(result) != null) {
                    state.updateState(null, ProfileFailed.INSTANCE)
                }
                return Unit
            }
            25 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                    return obj
                }
                ContentScreenKt.throwIfFailed(obj)
                @Suppress("UNCHECKED_CAST")
                val block = capture as Function1<Any?, Any?>
                label = 1
                // Runs the captured block with this continuation and returns whatever it returns,
                // including the suspended marker.
                return block.invoke(this)
            }
            26 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val synchronizer = capture as SettingsSynchronizer
                    label = 1
                    if (SettingsSynchronizer.sync(synchronizer, this) === suspended) return suspended
                }
                return Unit
            }
            27 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val task = capture as SuspendTask
                    label = 1
                    if (task.invoke(this) === suspended) return suspended
                }
                return Unit
            }
            28 -> {
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    // The provider is called on every run to obtain the Updater.
                    val updater = (capture as ServiceProvider).invoke() as Updater
                    label = 1
                    // Runs the update only once and only while its job is still alive.
                    val outcome: Any? = if (updater.job.isCancelled()) {
                        false
                    } else if (!updater.started.compareAndSet(false, true)) {
                        false
                    } else {
                        Builders.withContext(updater.context, UpdateBlock(10, null, updater), this)
                    }
                    // A skipped update yields false, which is not the marker, so the branch
                    // returns Unit at once.
                    if (outcome === suspended) return suspended
                }
                return Unit
            }
            else -> {
                // Any tag without its own branch lands here and casts capture to WatchNextSync.
                var result: Any? = Unit
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ContentScreenKt.throwIfFailed(obj)
                } else {
                    ContentScreenKt.throwIfFailed(obj)
                    val sync = capture as WatchNextSync
                    label = 1
                    // Mutable int slot shared with the LambdaCollector across emissions.
                    val counter = Ref.IntRef()
                    // The sync source's changes are buffered and then collected. Unit is returned
                    // unless collect suspends.
                    val value = FlowOps.buffer(sync.source.changes(), -1).collect(LambdaCollector(sync, 12, counter), this)
                    if (value === suspended) result = suspended
                }
                return result
            }
        }
    }
}

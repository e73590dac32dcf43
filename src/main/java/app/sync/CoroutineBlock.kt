/*
 * Runs one of about thirty suspendable bodies, chosen by kind, each written as a resumable state
 * machine. label records where a body continues after a suspension, and value, firstArg and
 * secondArg hold the captured inputs plus any locals that must outlive that suspension. invoke
 * asks create for a fresh copy bound to the new completion and then runs invokeSuspend on it with
 * Unit. Whenever a body returns COROUTINE_SUSPENDED, it is later re-entered through invokeSuspend
 * with the awaited result and with label already advanced. The bodies collect flows, poll or delay
 * checks on a player, run a startup gate that switches sources, and read or update a store through
 * a queued message.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package app.sync

import android.os.SystemClock
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Deferred as p1_2
import kotlinx.coroutines.Job as x1_2
import kotlinx.coroutines.flow.MutableStateFlow as e1_2
import app.player.a1_2
import app.player.d5_2
import app.player.k2_2
import app.player.l2_2
import app.player.w4_2
import app.player.y2
import app.background.task.c1_2
import app.background.task.g1_2
import app.background.task.l1_2
import app.background.task.m2_2
import app.background.task.o2_2
import app.background.task.s1_2
import app.background.task.z0_2
import java.util.concurrent.atomic.AtomicInteger
import app.tvdetails.a3_2
import app.tvdetails.b3_2
import app.tvdetails.b6_2
import app.tvdetails.c6_2
import app.tvdetails.h1_2
import app.tvdetails.h2_2
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import m.o1_2
import m.t1_2
import m.w0_2
import org.tordelor.torrent.libtorrent.da_2
import org.tordelor.torrent.libtorrent.h3_2
import v1.p2_2
import app.ui4.y0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.emitAll
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.throwOnFailure

/** State machines of several suspend lambdas; [kind] selects which body runs. */
@Suppress("UNCHECKED_CAST")
class CoroutineBlock : kotlin.coroutines.jvm.internal.SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction and used to choose a branch in both create and invokeSuspend. Any kind
     * that create does not list is copied as 29, which invokeSuspend handles in its else branch.
     */
    val kind: Int
    /**
     * Starts at 0, and each body sets it just before a step that may suspend. On the next
     * invokeSuspend, a label that the body does not expect throws "call to 'resume' before
     * 'invoke' with coroutine".
     */
    var label: Int = 0
    /**
     * For most kinds this holds the argument passed to create. Several bodies reuse it to keep a
     * local across a suspension: kind 7 keeps its state holder, kind 11 its marker, kind 14 its
     * resource and kind 19 its limit.
     */
    var value: Any? = null
    /**
     * Mutable because kinds 22 and 25 overwrite it to carry a local across a suspension. Kind 22
     * clears it to null before its final step.
     */
    var firstArg: Any? = null
    /**
     * Captured input that is never reassigned. Each kind casts it to the type its own body needs.
     */
    val secondArg: Any?

    constructor(kind: Int, completion: kotlin.coroutines.Continuation<Any?>?, secondArg: Any?) : super(2, completion) {
        this.kind = kind
        this.secondArg = secondArg
    }

    /**
     * Captures two inputs. For the kinds built through this form, create stores the call argument
     * into value afterwards, except for kinds 11, 15, 16 and 19, which leave value for their own
     * saved locals.
     */
    constructor(firstArg: Any?, secondArg: Any?, completion: kotlin.coroutines.Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Copies all three slots. create uses it where value was captured when the lambda was built,
     * so each copy keeps the receiver's value rather than taking the call argument.
     */
    constructor(value: Any?, firstArg: Any?, secondArg: Any?, completion: kotlin.coroutines.Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.value = value
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Always builds kind 23. The update block is kept in secondArg, and create later restores its
     * function type when it makes a copy.
     */
    constructor(store: l3.w_2, block: Function2<Any?, Any?, Any?>, completion: kotlin.coroutines.Continuation<Any?>?) : super(2, completion) {
        kind = 23
        firstArg = store
        secondArg = block as kotlin.coroutines.jvm.internal.SuspendLambda
    }

    /**
     * Always builds kind 14. The resource goes in firstArg and the three-argument block in
     * secondArg.
     */
    constructor(source: nc.b_2, block: Function3<Any?, Any?, Any?, Any?>, completion: kotlin.coroutines.Continuation<Any?>?) : super(2, completion) {
        kind = 14
        firstArg = source
        secondArg = block as kotlin.coroutines.jvm.internal.SuspendLambda
    }

    /**
     * Body of kind 27. It awaits the deferred held in value and reads the resulting status. If the
     * status is not Removed and the owner's download list still holds an entry whose a equals
     * item.a, it rewrites owner.d with a copy that carries item.a and mask 15. On every exit,
     * normal or failing, it then rewrites owner.d again with mask 23 and no id.
     */
    private fun awaitStatusAndUpdateState(result: Result<Any?>): Any? {
        val item = secondArg as md.e_2
        val owner = firstArg as md.m_2
        // The label check comes before any other work, so a bad label never touches the shared
        // state.
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val resumed = label == 1
        if (!resumed) result.throwOnFailure()
        // Read once before the try block, so the failure handler and the final reset both update
        // the same state holder.
        val pendingState = owner.d
        try {
            var status: Any? = result.getOrNull()
            if (resumed) {
                result.throwOnFailure()
            } else {
                // value holds the deferred only on the first run. On resume the awaited status
                // arrives in result instead.
                val deferred: p1_2<*> = value as kotlinx.coroutines.Deferred<*>
                label = 1
                status = deferred.p(this)
                if (status === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            val removal = status as rc.r0_2
            val downloads: uc.o_2 = owner.a
            // Example: if item.a is 7 and the list holds entries with a = 3 and a = 7, present is
            // true.
            val present = (downloads.f.h.value as Iterable<*>).any { entry ->
                (entry as uc.a_2).a == item.a
            }
            if (removal != rc.r0_2.Removed && present) {
                // Reads the current value and retries until k accepts the copy built from that
                // same reading, so the new state is never based on a stale snapshot.
                while (true) {
                    val current = pendingState.value
                    if (pendingState.k(current, md.g_2.a(current as md.g_2, null, null, null, null, item.a, 15))) break
                }
            }
        } catch (e: Throwable) {
            // The reset runs before the exception is rethrown, so a failed or cancelled await
            // still leaves the state with mask 23 applied.
            while (true) {
                val current = pendingState.value
                if (pendingState.k(current, md.g_2.a(current as md.g_2, null, null, null, null, null, 23))) break
            }
            throw e
        }
        // The same reset also runs after a normal completion, whether or not the id was written
        // above.
        while (true) {
            val current = pendingState.value
            if (pendingState.k(current, md.g_2.a(current as md.g_2, null, null, null, null, null, 23))) break
        }
        return Unit
    }

    /**
     * Builds a fresh copy for a new run with label 0. The kinds that return early ignore the
     * argument and copy their slots from the receiver. The kinds assigned to block end up with the
     * argument in value. For example, kind 7 receives its state holder as the argument, while kind
     * 3 keeps the value it was built with.
     */
    override fun create(argument: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<Unit> {
        val continuation = completion as kotlin.coroutines.Continuation<Any?>
        val block: CoroutineBlock
        when (kind) {
            // These kinds captured value at construction, and each body reads it as an input, such
            // as the press in kind 3 or the items in kind 8.
            3, 8, 9, 10, 17, 18, 20, 24, 26, 27, 28 ->
                return CoroutineBlock(value, firstArg, secondArg, continuation, kind)
            // These kinds use value only as scratch space for a saved local, so the call argument
            // is dropped.
            11, 15, 16, 19 -> return CoroutineBlock(firstArg, secondArg, continuation, kind)
            14 -> block = CoroutineBlock(
                firstArg as nc.b_2, secondArg as Function3<Any?, Any?, Any?, Any?>, continuation
            )
            22 -> block = CoroutineBlock(22, continuation, secondArg)
            23 -> block = CoroutineBlock(
                firstArg as l3.w_2, secondArg as Function2<Any?, Any?, Any?>, continuation
            )
            // Kind 25 reads only secondArg when it starts, so the call argument is dropped here as
            // well.
            25 -> return CoroutineBlock(25, continuation, secondArg)
            0, 1, 2, 4, 5, 6, 7, 12, 13, 21 -> block = CoroutineBlock(firstArg, secondArg, continuation, kind)
            else -> return CoroutineBlock(value, firstArg, secondArg, continuation, 29)
        }
        // Reached only for kinds 0 to 2, 4 to 7, 12 to 14 and 21 to 23, whose bodies read value as
        // the scope, collector or state holder.
        block.value = argument
        return block
    }

    /**
     * Each call runs a new copy, so repeated invocations never share a label or saved locals.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Kind 20 either suspends or throws, so it has no normal result to forward, and
        // COROUTINE_SUSPENDED is reported whatever the body returns.
        if (kind == 20) {
            (create(p1, p2 as kotlin.coroutines.Continuation<*>) as CoroutineBlock).invokeSuspend(Result.success(Unit))
            return COROUTINE_SUSPENDED
        }
        return (create(p1, p2 as kotlin.coroutines.Continuation<*>) as CoroutineBlock).invokeSuspend(Result.success(Unit))
    }

    /**
     * Dispatches on kind. Inside each branch, label selects between the first entry and a resume
     * after suspension.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // The pointer scope arrives as the create argument, and the gesture
                        // handler is built from its configuration together with the two captured
                        // inputs.
                        val pointerScope = value as o1.f0_2
                        val viewConfiguration: p2_2 = pb.a_2.t(pointerScope).B
                        val gestureState = k_2(viewConfiguration)
                        val handler = u_2(firstArg as a0.e0, gestureState, secondArg as y0_2, null)
                        label = 1
                        // The body ends only once da_2.s finishes running the handler, either
                        // directly or on a resume with label 1.
                        if (da_2.s(pointerScope, handler, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            1 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        val stateReader = c0_2(firstArg as o2_2, 1)
                        val snapshotBlock = m2_2(stateReader, null)
                        // Wraps a snapshot-reading block over the captured o2_2 value as a flow.
                        // The flow is collected into a d0 collector that also holds the scope.
                        val flow = ac.n_2(snapshotBlock)
                        val collector = d0(secondArg as m.c_2, 0, scope)
                        label = 1
                        if (flow.a(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            2 -> {
                val loader = firstArg as s7.g_2
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        val mainDispatcher: da.e_2 = ha.n_2.a.m
                        // Starts the request in the scope on ha.n_2.a.m, with loader and the
                        // e7.u_2 input passed into the e7.s_2 block.
                        val request: p1_2<*> = scope.async(
                            mainDispatcher, block = e7.s_2(secondArg as e7.u_2, loader, null, 1)
                        )
                        label = 1
                        // Returns the awaited value directly, or COROUTINE_SUSPENDED, and on
                        // resume the result is passed through unchanged.
                        return request.p(this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            3 -> {
                val interaction = secondArg as r.m_2
                val node = firstArg as f0.c_2
                // The cleanup pair, g on node.E followed by pc.w0_2.q on node, runs on all three
                // exits: a failure before suspending, a failure on resume, and normal completion.
                // It therefore runs exactly once per run.
                val pending = node.E
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        try {
                            val press = value as f0.j_2
                            label = 1
                            if (press.a(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } catch (e: Throwable) {
                            pending.g(interaction)
                            pc.w0_2.q(node)
                            throw e
                        }
                    }
                    1 -> try {
                        result.throwOnFailure()
                    } catch (e: Throwable) {
                        pending.g(interaction)
                        pc.w0_2.q(node)
                        throw e
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                pending.g(interaction)
                pc.w0_2.q(node)
                return Unit
            }

            4 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        // Collects the interaction flow held in r.k_2.a into a d0 collector that
                        // is built with the scope.
                        val interactions: kotlinx.coroutines.flow.MutableSharedFlow<Any?> = (firstArg as r.k_2).a
                        val collector = d0(secondArg as f0.a_2, 1, scope)
                        label = 1
                        (suspend { interactions.collect(collector) }).startCoroutineUninterceptedOrReturn(this)
                        // COROUTINE_SUSPENDED is returned whatever m returns, so the body
                        // completes only through a later resume with label 1.
                        return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        result.throwOnFailure()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            5 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        val collector = firstArg as kotlinx.coroutines.flow.FlowCollector<Any?>
                        // The channel is produced from the ga.e_2 source within the given scope,
                        // and all of its elements go to the collector, with the flag passed as
                        // true.
                        val channel: ea.x_2 = (secondArg as ga.e_2).i(scope)
                        label = 1
                        val emitted = (suspend { collector.emitAll(channel) }).startCoroutineUninterceptedOrReturn(this)
                        if (emitted === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            6 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        val block = firstArg as Function3<Any?, Any?, Any?, Any?>
                        val collector = secondArg as kotlinx.coroutines.flow.FlowCollector<Any?>
                        label = 1
                        // Hands the scope and collector to the captured block and completes when
                        // the block does.
                        if (block.invoke(scope, collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            7 -> {
                val state: l1_2<Any?>
                val loaded: Any?
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        state = value as l1_2<Any?>
                        val dispatcher: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default
                        // The two captured strings feed an a0.p_2 task, which is run on ca.m0_2.a
                        // through ca.d0.H.
                        val task = a0.p_2(firstArg as String, secondArg as String, null, 8)
                        // The state holder is saved into value because the local is lost once the
                        // body suspends. The resume step restores it before writing the loaded
                        // result into it.
                        value = state
                        label = 1
                        loaded = (suspend { kotlinx.coroutines.withContext(dispatcher, task as suspend kotlinx.coroutines.CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
                        if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        state = value as l1_2<Any?>
                        result.throwOnFailure()
                        loaded = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                state.value = loaded
                return Unit
            }

            8 -> {
                val items = value as List<*>
                val shownItems = secondArg as z0_2<Any?>
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Equal lists skip both the assignment and the call. For example,
                        // resubmitting the same three items changes nothing, while a new list
                        // replaces the shown value and then calls u.t_2.i with 0.
                        if (shownItems.value != items) {
                            shownItems.value = items
                            label = 1
                            if (u.t_2.i(firstArg as u.t_2, 0, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            9 -> {
                val stopSignal = firstArg as a1_2
                when (label) {
                    // Both entry and resume fall into the same loop, so the stop conditions are
                    // tested again before every call.
                    0, 1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Polls: the loop invokes the callback and then waits 250 ms for as long as
                // neither d5_2.g() nor the stop signal is true.
                while (!(value as d5_2).g() && !stopSignal.a()) {
                    (secondArg as Function0<Any?>).invoke()
                    // If the stop signal was set during the callback, continue re-tests the loop
                    // condition and exits without waiting another 250 ms.
                    if (stopSignal.a()) continue
                    label = 1
                    if ((suspend { kotlinx.coroutines.delay(250L) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }

            10 -> {
                val tracker = firstArg as l2_2
                val expectedId = value as Long?
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // With no expected id, the body ends at once without delaying.
                        if (expectedId == null) return Unit
                        label = 1
                        if ((suspend { kotlinx.coroutines.delay(5000L) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // After 5000 ms, the current entry counts only if its b() is true. Example: with
                // 42 expected and a current entry whose a is 42 and b() is true, m0.a() and
                // tracker.a() both run. If the entry has changed to 43, or if b() is false,
                // nothing happens.
                val current: k2_2? = tracker.b()
                val currentId: Long? = if (current != null && current.b()) current.a else null
                if (currentId == expectedId) {
                    (secondArg as d5_2).m0.a()
                    tracker.a()
                }
                return Unit
            }

            11 -> {
                // Reports a recovery that showed no first frame in time and restarts it.
                val player = secondArg as ExoPlayer
                // Both controller.u and controller.p are read once, before the branch, so the
                // later checks compare against these same holders.
                val controller = firstArg as d5_2
                val pendingMarker: g1_2 = controller.u
                val recovery: id.p_2 = controller.p
                val marker: y2
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // With no pending marker, there is nothing to watch.
                        marker = pendingMarker.value as y2? ?: return Unit
                        // The deadline is 10000 ms after the marker's start time. Example: with
                        // marker.a at 1000 and the clock at 4000, the wait is 7000 ms, and it is
                        // negative if the deadline has already passed.
                        val waitMs = marker.a + 10000L - SystemClock.elapsedRealtime()
                        value = marker
                        label = 1
                        if ((suspend { kotlinx.coroutines.delay(waitMs) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        marker = value as y2
                        result.throwOnFailure()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The body acts only if g() is false, the pending marker is still this exact
                // object, and the lifecycle state compares at least RESUMED. A newer marker
                // therefore cancels an older check.
                if (!controller.g() && pendingMarker.value as y2? === marker &&
                    (controller.s.value as androidx.lifecycle.w_2).d.compareTo(androidx.lifecycle.o_2.RESUMED) >= 0
                ) {
                    val startedAt: Long? = recovery.b
                    if (startedAt != null) {
                        val mediaItem: a4.s0_2? = recovery.c
                        if (mediaItem != null) {
                            val attempt = recovery.d
                            val elapsedMs = SystemClock.elapsedRealtime() - startedAt
                            val impl = player as h4.c0_2
                            // State, buffered time and loading flag are captured before D0() is
                            // called, so the log line shows the values from before that call.
                            val playbackState = impl.t()
                            val bufferedMs = impl.j0()
                            impl.D0()
                            Log.e(
                                "TvVideoPlayer",
                                "Recovery " + attempt + " stalled: no first frame in " + elapsedMs + " ms, state=" +
                                    playbackState + " bufferedMs=" + bufferedMs + " loading=" + impl.o0.g
                            )
                            // The start time and the controller's marker are cleared before P0 is
                            // given the same media item and x0() is called.
                            recovery.b = null
                            controller.m(null)
                            controller.P0.invoke(mediaItem)
                            impl.x0()
                        }
                    }
                }
                return Unit
            }

            12 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        val handler = firstArg as s1_2
                        val press = secondArg as j0.u0_2
                        label = 1
                        // The body returns COROUTINE_SUSPENDED only when the handler suspends,
                        // and then it finishes on a resume with label 1.
                        if (handler.invoke(scope, press, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        return Unit
                    }
                    1 -> {
                        result.throwOnFailure()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            13 -> {
                val flow = secondArg as kotlinx.coroutines.flow.Flow<Any?>
                val context = firstArg as kotlin.coroutines.CoroutineContext
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val producer = value as l1_2<Any?>
                        // When the captured context equals h9.i_2.h, the flow is collected
                        // directly into a k2_2 wrapper around the producer. Otherwise a l2_2 block
                        // is run in that context through ca.d0.H. The two labels only record which
                        // branch ran, and both resume the same way.
                        if (context == kotlin.coroutines.EmptyCoroutineContext) {
                            label = 1
                            if (flow.a(j0.k2_2(producer, 0), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } else {
                            label = 2
                            if ((suspend { kotlinx.coroutines.withContext(context, j0.l2_2(flow, producer, null, 0) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                    }
                    1, 2 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            14 -> {
                val resource: AutoCloseable?
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        resource = firstArg as nc.b_2
                        val block = secondArg as Function3<Any?, Any?, Any?, Any?>
                        try {
                            // The resource is kept in value so that the resume step can still
                            // close it.
                            value = resource
                            label = 1
                            if (block.invoke(scope, resource, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } catch (e: Throwable) {
                            // p9.a_2.x receives the resource on every exit, with the failure as
                            // the cause when the block throws and with null after a normal
                            // completion.
                            p9.a_2.x(resource, e)
                            throw e
                        }
                    }
                    1 -> {
                        resource = value as AutoCloseable?
                        try {
                            result.throwOnFailure()
                        } catch (e: Throwable) {
                            p9.a_2.x(resource, e)
                            throw e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                p9.a_2.x(resource, null)
                return Unit
            }

            15 -> {
                val target: e1_2<Any?>
                val loaded: Any?
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val viewModel = firstArg as c6_2
                        target = viewModel.p0 as e1_2<Any?>
                        val repository: dc.c_2 = viewModel.h
                        // Loads the item by the content id through the view model's repository,
                        // and the result goes to p0.l once it is available.
                        val contentId = (secondArg as gc.m_2).getId()
                        // The target is saved into value because the load may suspend and the
                        // local would not survive.
                        value = target
                        label = 1
                        loaded = repository.a.b(contentId, null, this)
                        if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        target = value as e1_2<Any?>
                        result.throwOnFailure()
                        loaded = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                target.l(loaded)
                return Unit
            }

            16 -> {
                val holder: kotlin.jvm.internal.w_2
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // The holder starts as e9.v_2.h, and its h is returned as it stands once
                        // the flow from h3_2 has been collected. If nothing replaced it, the
                        // initial value is returned.
                        holder = kotlin.jvm.internal.w_2(0)
                        holder.h = emptyList<Any?>()
                        val repository: vb.n_2 = (firstArg as c6_2).a_3
                        val contentId = (secondArg as gc.m_2).getId()
                        val source = repository as vb.s_2
                        val flow = ac.n_2(h3_2(source, contentId, null))
                        val collector = fa.e0(holder, 2)
                        value = holder
                        label = 1
                        if (flow.a(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        holder = value as kotlin.jvm.internal.w_2
                        result.throwOnFailure()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return holder.h
            }

            17 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val viewModel = value as c6_2
                        label = 1
                        // Delegates to X0 and passes its result, or COROUTINE_SUSPENDED, straight
                        // through, with the same result returned on resume.
                        return viewModel.X0(firstArg as String, secondArg as kb.i_2, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            18 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val viewModel = value as c6_2
                        val api: a0.e0 = viewModel.p
                        val request = firstArg as jd.y0_2
                        // Builds a flow from the request's a, its c.a and the kb.i_2 argument, and
                        // returns whatever P produces from that flow.
                        val flow: ac.n_2 = api.C(request.a, request.c.a, secondArg as kb.i_2)
                        label = 1
                        return viewModel.P(flow, this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            19 -> {
                // Startup gate: every 250 ms checks whether playback start exceeded its limit
                // and, if so, switches to the next candidate sources.
                val gate = secondArg as a3_2
                val viewModel = firstArg as c6_2
                val limitMs: Long?
                if (label == 2) {
                    limitMs = value as Long?
                    result.throwOnFailure()
                } else {
                    val status: Any?
                    when (label) {
                        0 -> {
                            result.throwOnFailure()
                            label = 1
                            // The startup status is fetched only once per run. Any result that is
                            // not an xc.p2_2 leaves the limit null, and then the deadline branch
                            // never fires.
                            status = c6_2.z(viewModel, this)
                            if (status === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                        1 -> {
                            result.throwOnFailure()
                            status = result.getOrThrow()
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    val startup = status as? xc.p2_2
                    limitMs = startup?.a
                    gate.h = limitMs
                    // The gate must still be the view model's current T both before and after D2.
                    // Once T refers to anything else, the run ends.
                    if (viewModel.T !== gate) return Unit
                    viewModel.D2(gate)
                    if (viewModel.T !== gate) return Unit
                    // The limit is stored in value before each wait because the locals do not
                    // survive a suspension.
                    value = limitMs
                    label = 2
                    if ((suspend { kotlinx.coroutines.delay(250L) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                while (true) {
                    // gate.g counts every 250 ms tick, while gate.d grows only on ticks where T is
                    // this gate and j2 accepts it. Example: with limitMs at 8000, the deadline is
                    // reached after 32 accepted ticks.
                    gate.g += 250L
                    run deadlineCheck@{
                        if (viewModel.T === gate && viewModel.j2(gate)) {
                            gate.d += 250L
                            val waitedMs = gate.d
                            if (limitMs != null && waitedMs >= limitMs) {
                                val stall: pc.k0_2 = gate.m
                                val buffering: pc.m0_2? = stall.b
                                // While buffering is flagged, stall.a() is called on every tick
                                // past the limit. If the recorded stall has reached 10000 ms,
                                // W("deadline", true) is called and the source switch is skipped
                                // for that tick.
                                if (buffering != null && buffering.e) {
                                    val stalledMs = stall.c
                                    stall.a()
                                    if (stalledMs >= 10000L) {
                                        viewModel.W("deadline", true)
                                        return@deadlineCheck
                                    }
                                }
                                // Candidates are chosen only while gate.l is null. The current
                                // source name and the loaded content id must also both be present.
                                if (gate.l == null) {
                                    val limit: Long = limitMs
                                    val current = viewModel.R2.value as jd.g1_2?
                                    val currentSource: String? = current?.c
                                    val loaded = viewModel.K.value as? h2_2
                                    val contentId: String? = loaded?.a?.getId()
                                    if (current != null && currentSource != null && contentId != null) {
                                        val session: jd.o0_2? = viewModel.J
                                        val mode: gc.z_2 =
                                            if (session != null) session.d else viewModel.i2 ?: gc.z_2.Speed
                                        // The ranking mode comes from the session's d, or from i2
                                        // if there is no session, and falls back to Speed when
                                        // both are missing.
                                        val ranked = pc.m_2.s(mode, viewModel.D(), current.a, null)
                                        val candidates = ArrayList<Any?>()
                                        for (index in 0 until ranked.size) {
                                            val candidate = ranked[index]
                                            val source = candidate as pc.f0_2
                                            // A candidate is kept only if its name differs from
                                            // the current source and appears neither in current.f
                                            // nor in o2, nor in the active session's j. Example:
                                            // with the current source A, A in f and C in o2, a
                                            // ranking of A, B, C, D leaves B and D.
                                            if (pc.m_2.k(source) != currentSource &&
                                                !current.f.contains(pc.m_2.k(source)) &&
                                                !viewModel.o2.contains(pc.m_2.k(source))
                                            ) {
                                                val activeSession: jd.o0_2? = viewModel.J
                                                if (activeSession != null) {
                                                    val excluded = activeSession.j
                                                    if (excluded != null && excluded.contains(pc.m_2.k(source))) continue
                                                }
                                                candidates.add(candidate)
                                            }
                                        }
                                        val waited = gate.d
                                        // Collects the candidates' names, used only for the log
                                        // line that follows.
                                        val nextNames = ArrayList<Any?>(candidates.size)
                                        for (index in 0 until candidates.size) {
                                            nextNames.add(pc.m_2.k(candidates[index] as pc.f0_2))
                                        }
                                        Log.i(
                                            "TvDetailsViewModel",
                                            text.FormatUtil.startBuilder(waited, "Startup gate: deadline waitedMs=", " limitMs=")
                                                .append(limit).append(" on ").append(currentSource).append("; next=")
                                                .append(nextNames).toString()
                                        )
                                        // With no candidates left, k2 is told about the gate with
                                        // null and no switch job is started.
                                        if (candidates.isEmpty()) {
                                            viewModel.k2(gate, null)
                                        } else {
                                            // Marks the gate, and then rewrites R through a retry
                                            // loop with the l2(gate) value. A null R stays null.
                                            gate.i = true
                                            val startupState = viewModel.R
                                            while (true) {
                                                val snapshot = startupState.value
                                                val startupInfo = snapshot as h1_2?
                                                if (startupState.k(
                                                        snapshot,
                                                        if (startupInfo != null) {
                                                            h1_2.a(startupInfo, viewModel.l2(gate), null, true, 703)
                                                        } else {
                                                            null
                                                        }
                                                    )
                                                ) {
                                                    break
                                                }
                                            }
                                            // Starts a switch over the filtered candidates, stores
                                            // the job on the gate, and registers an ed.e_2
                                            // callback through Z.
                                            val job: x1_2 = c6_2.B(
                                                viewModel, contentId, currentSource, gate.a.s0(), candidates, false,
                                                w4_2(19), false, null, null, b3_2.r, false, null,
                                                jd.m2_2(viewModel, 1), da.d_2(viewModel, 6, gate), 6400
                                            )
                                            gate.j = job
                                            job.Z(ed.e_2(viewModel, gate, job, 5))
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // These checks mirror the ones before the first wait, so the loop ends as soon
                    // as the gate stops being current.
                    if (viewModel.T !== gate) break
                    viewModel.D2(gate)
                    if (viewModel.T !== gate) break
                    value = limitMs
                    label = 2
                    if ((suspend { kotlinx.coroutines.delay(250L) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                return Unit
            }

            20 -> {
                val producer = value as qc.z0_2
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Collects producer.X() into an a0_2 collector that holds the view model,
                        // the string and the producer.
                        val flow = producer.X()
                        val collector = fa.a0_2(firstArg as c6_2, secondArg as String, producer, 3)
                        label = 1
                        if (flow.a(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Once collection ends, ca.t_2(0) is thrown, so this body never returns a normal
                // value.
                throw NoWhenBranchMatchedException()
            }

            21 -> {
                val scrollState = firstArg as o1_2
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val producer = value as l1_2<Any?>
                        // Reads the scroll state through a snapshot flow, and each reading goes to
                        // an a0_2 collector that holds the producer and the z0_2 input.
                        val reader = l.s_2(scrollState, 0)
                        val flow = ac.n_2(m2_2(reader, null))
                        val collector = fa.a0_2(producer, scrollState, secondArg as z0_2<Any?>, 4)
                        label = 1
                        if (flow.a(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            22 -> {
                // Emits the current stored data, then follows later updates of the store.
                val store = secondArg as l3.w_2
                val collector: kotlinx.coroutines.flow.FlowCollector<Any?>
                val state: l3.e0
                when (label) {
                    0, 1 -> {
                        val read: Any?
                        if (label == 0) {
                            result.throwOnFailure()
                            collector = value as kotlinx.coroutines.flow.FlowCollector<Any?>
                            value = collector
                            label = 1
                            read = (suspend { kotlinx.coroutines.withContext(store.c.C(), l3.m_2(store, null, 1) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
                            if (read === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } else {
                            collector = value as kotlinx.coroutines.flow.FlowCollector<Any?>
                            result.throwOnFailure()
                            read = result.getOrThrow()
                        }
                        state = read as l3.e0
                        // A c_2 state emits its b and then goes on to follow updates. A g0_2 state
                        // throws, a z_2 state rethrows its stored b, and an x_2 state ends the
                        // flow with Unit.
                        if (state is l3.c_2) {
                            value = collector
                            firstArg = state
                            label = 2
                            if (collector.d(state.b, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } else {
                            if (state is l3.g0_2) {
                                throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                            }
                            if (state is l3.z_2) {
                                throw state.b
                            }
                            if (state is l3.x_2) {
                                return Unit
                            }
                        }
                    }
                    2 -> {
                        state = firstArg as l3.c_2
                        collector = value as kotlinx.coroutines.flow.FlowCollector<Any?>
                        result.throwOnFailure()
                    }
                    3 -> {
                        result.throwOnFailure()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Updates are taken from store.g.i through an ac.h_2 buffer built with 2 and 6.
                // Each one passes through the a0_2 step together with the state that was read
                // first and an s_2 counter starting at 0.
                val updates = store.g.i as e1_2<*>
                val buffer = ac.h_2(2, 6, null)
                val flow = fa.y_2(updates, 1, buffer)
                val transform = a0.p_2(24, null, state)
                // Both slots are cleared before the last step, so the collector and the first
                // state are not held by this object while collection runs.
                value = null
                firstArg = null
                label = 3
                // A collector of type g1_2 makes this step throw its h instead of collecting.
                if (collector is fa.g1_2) {
                    throw collector.h
                }
                val downstream = ac.m_2(collector, 8)
                val emitted = kotlin.jvm.internal.s_2(0)
                val collected = flow.a(fa.a0_2(emitted, downstream, transform), this)
                return if (collected === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else Unit
            }

            23 -> {
                // Queues an update message on the store's actor and waits for its answer.
                val store = firstArg as l3.w_2
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val scope = value as kotlinx.coroutines.CoroutineScope
                        val answer = kotlinx.coroutines.CompletableDeferred<Unit>()
                        // The message carries the store's current state, the update block, the
                        // answer to complete and the caller's context.
                        val current: l3.e0 = store.g.A()
                        val block = secondArg as kotlin.coroutines.jvm.internal.SuspendLambda
                        val context: kotlin.coroutines.CoroutineContext = scope.C()
                        val message = l3.y_2(block as Function2<Any?, Any?, Any?>, answer, current, context)
                        val actor: a6.b_2 = store.k
                        val offered = (actor.j as ea.h_2).k(message)
                        // A closed outcome rethrows its cause, or an a4.a0_2 with "Channel was
                        // closed normally" when it has none. An n_2 outcome fails with "Check
                        // failed."
                        if (offered is ea.m_2) {
                            val cause = offered.a
                            throw cause ?: a4.a0_2("Channel was closed normally")
                        }
                        if (offered is ea.n_2) {
                            throw IllegalStateException("Check failed.")
                        }
                        // getAndIncrement returns 0 only when the counter was at zero, so the b6_2
                        // consumer is launched in actor.h just once while messages are pending.
                        // Later messages rely on the consumer already running.
                        if (((actor.k as l0.h_2).i as AtomicInteger).getAndIncrement() == 0) {
                            (actor.h as kotlinx.coroutines.CoroutineScope).launch(block = b6_2(3, null, actor))
                        }
                        label = 1
                        // Waits on the answer that the consumer completes, and returns the value
                        // it delivers.
                        return answer.p(this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            24 -> {
                val manager = firstArg as lc.b_2
                val removed: Boolean
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // With an entry, removal happens under the store.c lock without
                        // suspending, and label is set to 2 even though no resume follows. Without
                        // an entry, the string key is passed to store.c(), which may suspend.
                        val entry = value as ic.b_2?
                        if (entry != null) {
                            val store: qb.e_2 = manager.a
                            label = 2
                            var found = false
                            synchronized(store.c) {
                                if (store.d(entry)) {
                                    store.b()
                                    found = true
                                }
                            }
                            removed = found
                        } else {
                            val store: qb.e_2 = manager.a
                            label = 1
                            val outcome = store.c(secondArg as String)
                            if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            removed = outcome as Boolean
                        }
                    }
                    1, 2 -> {
                        result.throwOnFailure()
                        removed = result.getOrThrow() as Boolean
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reports whether the store held and removed the entry, as a Boolean.
                return removed
            }

            25 -> {
                var node = secondArg as w0_2
                val mutex: kotlinx.coroutines.sync.Mutex
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        ((t1_2.a as Lazy<*>).value as t0.t_2).d(node, m.g1_2.k, node.n)
                        // The node and its mutex are saved into firstArg and value because the
                        // lock may suspend.
                        mutex = node.q
                        value = mutex
                        firstArg = node
                        label = 1
                        if (mutex.d(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        node = firstArg as w0_2
                        mutex = value as kotlinx.coroutines.sync.Mutex
                        result.throwOnFailure()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // After the lock is held, node.k is set from node.d(), any waiting continuation is
                // resumed with node.d() and then dropped, and the mutex is released in finally
                // even if one of these steps throws.
                try {
                    node.k = node.d()
                    val waiter: ca.j_2? = node.p
                    waiter?.resumeWith(node.d())
                    node.p = null
                } finally {
                    mutex.f(null)
                }
                return Unit
            }

            26 -> {
                val backStack = firstArg as z0_2<Any?>
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Takes the second-to-last back-stack entry, so the list needs at least
                        // two entries. With only one, the index is -1 and the lookup throws.
                        val previous = (backStack.value as List<*>)[(backStack.value as List<*>).size - 2] as l6.l_2
                        val node = value as w0_2
                        // Moves the node with the offset from the c1_2 input and the earlier
                        // entry, and the body completes when w does.
                        val offset = (secondArg as c1_2).d()
                        label = 1
                        if (node.w(offset, previous, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            27 -> return awaitStatusAndUpdateState(result)

            28 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // The interaction is handed to the source first, and the optional handle
                        // is released only after that call completes.
                        val source = value as r.k_2
                        val interaction = firstArg as r.j_2
                        label = 1
                        if (source.a(interaction, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A null handle is skipped.
                val handle = secondArg as ca.o0_2?
                handle?.a()
                return Unit
            }

            else -> {
                // Mirrors kind 8 with the roles reversed. Target takes the source's value only
                // when the two differ, and only then is u.t_2.i called on the u.t_2 held in value
                // with 0.
                val source = secondArg as z0_2<Any?>
                val target = firstArg as z0_2<Any?>
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // Example: if both hold the same list, nothing is assigned and the call is
                        // skipped.
                        if (target.value != source.value) {
                            target.value = source.value
                            label = 1
                            if (u.t_2.i(value as u.t_2, 0, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}

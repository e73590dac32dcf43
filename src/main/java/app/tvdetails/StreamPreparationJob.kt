/*
 * Packs two unrelated suspend lambdas into one class, chosen by kind. Kind 0 builds a SessionPlan
 * from the autoplay flag, view model, PlaybackRequest, start time and extra, and hands it with
 * this continuation to an fa.c1_2 receiver. Kind 1 launches a job, waits for a Boolean from
 * repository.c, and then emits interactions through request. Both kinds are resumable state
 * machines keyed by resumePoint, and both reuse the constructor fields as storage across
 * suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tvdetails

import app.playback.PlaybackRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancelAndJoin
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class StreamPreparationJob private constructor(
    val kind: Int,
    scope: Any?,
    isAutoplay: Boolean,
    repository: Any?,
    request: Any?,
    startMs: Long,
    extra: Any?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<*>, Any?> {

    /**
     * resumePoint records where the next invokeSuspend call continues. 0 means the first run, and
     * each step sets the next value before calling out.
     */
    var resumePoint = 0
    /**
     * In kind 1, scope holds the CoroutineScope, then the launched job, then the release
     * interaction. It is set to null before the later suspensions that do not need it.
     */
    var scope: Any? = scope
    /**
     * In kind 1, isAutoplay is reused to carry the Boolean from repository.c across the wait at
     * resume point 2.
     */
    var isAutoplay: Boolean = isAutoplay
    val repository: Any? = repository
    val request: Any? = request
    val startMs: Long = startMs
    val extra: Any? = extra

    /**
     * Constructor for kind 0. extra may be null and is passed unchanged into SessionPlan.
     */
    constructor(
        scope: kotlinx.coroutines.flow.StateFlow<*>,
        isAutoplay: Boolean,
        repository: TvDetailsViewModel,
        speed: PlaybackRequest,
        startMs: Long,
        extra: Int?,
        completion: Continuation<Any?>?
    ) : this(
        kind = 0,
        scope = scope,
        isAutoplay = isAutoplay,
        repository = repository,
        request = speed,
        startMs = startMs,
        extra = extra,
        completion = completion
    )

    /**
     * Constructor for kind 1. scope stays null until create copies the caller's value into it, and
     * isAutoplay starts false.
     */
    constructor(
        repository: p.l0_2,
        startMs: Long,
        request: r.k_2,
        extra: n.c_2,
        completion: Continuation<Any?>?
    ) : this(
        kind = 1,
        scope = null,
        isAutoplay = false,
        repository = repository,
        request = request,
        startMs = startMs,
        extra = extra,
        completion = completion
    )

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> StreamPreparationJob(
            scope as kotlinx.coroutines.flow.StateFlow<*>,
            isAutoplay,
            repository as TvDetailsViewModel,
            request as PlaybackRequest,
            startMs,
            extra as Int?,
            completion as Continuation<Any?>
        )

        else -> {
            val job = StreamPreparationJob(
                repository as p.l0_2,
                startMs,
                request as r.k_2,
                extra as n.c_2,
                completion as Continuation<Any?>
            )
            // Resume point 0 casts scope to CoroutineScope to launch the job, so this assignment
            // must come before the first step runs.
            job.scope = value
            job
        }
    }

    /**
     * Kind 0 reports suspension to its caller after the first step. Kind 1 returns whatever that
     * first step returned, which is Unit when it finishes without suspending.
     */
    override fun invoke(p1: CoroutineScope, continuation: Continuation<*>): Any? = when (kind) {
        0 -> {
            (create(p1, continuation) as StreamPreparationJob).invokeSuspend(Result.success(Unit))
            COROUTINE_SUSPENDED
        }

        else -> (create(p1, continuation) as StreamPreparationJob).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        if (kind != 0) {
            // Waits for the gesture release while a delayed press job runs, then emits
            // the matching press, release or cancel interactions.
            val interactionData = extra as n.c_2
            val interactionSource = request as r.k_2
            val marker = COROUTINE_SUSPENDED
            val release: r.n_2
            when (resumePoint) {
                0, 1, 2 -> {
                    val success: Boolean
                    // Points 1 and 2 re-enter this block with saved state. Point 2 skips straight
                    // to the success check. Point 1 skips the launch and takes the released value
                    // from the resume result.
                    if (resumePoint == 2) {
                        success = isAutoplay
                        value.getOrThrow()
                    } else {
                        val job: kotlinx.coroutines.Job
                        val released: Any?
                        if (resumePoint == 1) {
                            job = scope as kotlinx.coroutines.Job
                            released = value.getOrThrow()
                        } else {
                            value.getOrThrow()
                            job = (scope as CoroutineScope).launch(
                                block = ac.i_2(interactionData, startMs, interactionSource, null, 1),
                            )
                            // The job is stored in scope before the call to repository.c, so point
                            // 1 can recover it.
                            scope = job
                            resumePoint = 1
                            released = (repository as p.l0_2).c(this)
                            if (released == marker) {
                                return marker
                            }
                        }
                        success = released as Boolean
                        // If job.b() is false there is no wait. A non-null G is wrapped in r.n_2
                        // when success is true, or in r.l_2 otherwise, and then emitted. G is
                        // cleared either way.
                        if (!job.b()) {
                            val press = interactionData.G
                            if (press != null) {
                                val end: r.j_2 = if (success) r.n_2(press) else r.l_2(press)
                                scope = null
                                resumePoint = 5
                                if (interactionSource.a(end, this) == marker) {
                                    return marker
                                }
                            }
                            interactionData.G = null
                            return Unit
                        }
                        // Otherwise success is parked in isAutoplay and the job is passed with
                        // this to ca.d0.i. A suspended call resumes at point 2 with the saved
                        // flag.
                        scope = null
                        isAutoplay = success
                        resumePoint = 2
                        if ((suspend { job.cancelAndJoin() }).startCoroutineUninterceptedOrReturn(this) == marker) {
                            return marker
                        }
                    }
                    // A false result after the wait emits nothing and only clears G.
                    if (!success) {
                        interactionData.G = null
                        return Unit
                    }
                    // With success true, press is emitted first and release, built from that
                    // press, is kept in scope so point 3 can emit it after the resume. For
                    // example, with startMs = 120 both interactions wrap r.m_2(120).
                    val press = r.m_2(startMs)
                    release = r.n_2(press)
                    scope = release
                    resumePoint = 3
                    if (interactionSource.a(press, this) == marker) {
                        return marker
                    }
                }

                // Point 3 resumes after press was emitted and recovers the saved release.
                3 -> {
                    release = scope as r.n_2
                    value.getOrThrow()
                }

                // Points 4 and 5 resume after the final emission, so only G is left to clear.
                4, 5 -> {
                    value.getOrThrow()
                    interactionData.G = null
                    return Unit
                }

                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // This tail is shared by the success path and point 3: it emits release, resuming at
            // point 4 if that suspends, and then clears G.
            scope = null
            resumePoint = 4
            if (interactionSource.a(release, this) == marker) {
                return marker
            }
            interactionData.G = null
            return Unit
        }

        val marker = COROUTINE_SUSPENDED
        when (resumePoint) {
            0 -> {
                value.getOrThrow()
                val context = scope as kotlinx.coroutines.flow.StateFlow<*>
                // SessionPlan receives all five constructor values. resumePoint becomes 1 before
                // context.a, so a suspended call resumes into the next branch.
                val actor = SessionPlan(
                    isAutoplay,
                    repository as TvDetailsViewModel,
                    request as PlaybackRequest,
                    startMs,
                    extra as Int?
                )
                resumePoint = 1
                if (context.a(actor, this) == marker) {
                    return marker
                }
            }

            1 -> value.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Whether context.a returns at once or resumes later, kind 0 always ends by throwing
        // ca.t_2(0).
        throw KotlinNothingValueException()
    }
}

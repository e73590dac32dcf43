/*
 * Decides, one poll at a time, how many more seconds of requesting are needed to lift a rolling
 * average payload rate to a target rate, and guards permit and job handling behind the lock
 * object. In rate mode, lock is a deque of rate samples, config is RateParams, limit caps polls,
 * and pending holds the initial rate. evaluateRequest returns either a Done with a reason or a
 * Left, and makeResult records the last Left so later polls without a rate can repeat it.
 * processQueue drains pending holders under the lock.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.Done
import app.cache3.Left
import app.cache3.Obligations
import app.cache3.PlanObserver
import app.cache3.Poll2
import app.cache3.RateParams
import java.io.Serializable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ensureActive
import permits.PermitSource
import app.render.GenericHolder
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Paces requests from the observed payload rate; also serializes permit
 * handling behind a shared lock.
 */
class RequestThrottle {

    /**
     * Bytes per second the rolling rate must reach; a rate at or above it ends planning with Done.
     */
    var targetRate: Long = 0L

    /**
     * Incremented on every evaluateRequest. The rate constructor starts it at -1 so the first poll
     * counts as 0, and limit minus it gives the polls left.
     */
    var pollCount: Long = 0L

    /**
     * Counts consecutive polls whose payload rate is zero or less; any positive sample resets it.
     */
    var idleCount: Int = 0

    val seed: Any?

    val limit: Serializable?

    val config: Any?

    val lock: Any

    /**
     * In rate mode, holds the fallback rate used before minRatePolls samples exist. processQueue
     * reads it as a queued GenericHolder and clears it.
     */
    var pending: Any? = null

    /**
     * Last Left built by makeResult, repeated by later polls that have no usable rate.
     */
    var lastResult: Any? = null

    /**
     * The rate computed by the latest poll; it is null while samples are too few and no initial
     * rate was given.
     */
    var currentRate: Any? = null

    /**
     * Clamps seconds to the polls left under limit and records the fraction of total already
     * buffered. For example, total 1000 with 250 bytes ahead gives 0.25, and a total of zero or
     * less counts as full.
     */
    fun makeResult(seconds: Long, byRoom: Boolean, total: Long, poll: Poll2): Left {
        val cap = limit as Long?
        val clamped: Long = if (cap != null) seconds.coerceAtMost(cap - pollCount) else seconds
        val ahead = poll.aheadBytes
        val filled: Float =
           if (total <= 0L) 1.0F
           else (ahead.toDouble() / total.toDouble()).coerceIn(0.0, 1.0).toFloat()

        lastResult = Left(clamped, byRoom, filled)

        return lastResult as Left
    }

    fun evaluateRequest(poll: Poll2): PlanObserver {
        val target = targetRate
        val remaining = poll.remainingSeconds
        val cap = poll.aheadCapBytes
        val ahead = poll.aheadBytes
        val emptyWindow = poll.emptyMemoryWindow
        pollCount += 1L

        val samples = lock as ArrayDeque<Long>

        val payloadRate = poll.payloadRateBps
        samples.addLast(payloadRate)
        val size = samples.size
        val params = config as RateParams

        // Keeps at most ratePolls samples by dropping the oldest after each add.
        if (size > params.ratePolls) {
            samples.removeFirst()
        }

        // Too few samples yet: fall back to the initial rate
        val rate: Long? = if (samples.size < params.minRatePolls) pending as Long?
        else samples.sum() / samples.size

        currentRate = rate

        idleCount =
          if (payloadRate <= 0L) idleCount + 1
          else 0

        // More requests are planned only while the room isn't full and either the window is empty,
        // there is no cap, or the cap still exceeds the bytes ahead.
        if (!poll.roomFull && (emptyWindow || cap == null || cap > ahead)) {
            // ratePolls consecutive polls with no payload end the plan.
            if (idleCount >= params.ratePolls) {
                return Done("no rate")
            }

            val capLimit = limit as Long?
            val left: Long?

            if (capLimit != null) {
                left = capLimit - pollCount
            }
            else {
                left = null
            }

            if (left != null && left <= 0L) {
                return Done("cap")
            }
            else if (rate != null && rate > 0L) {
                if (rate >= target) {
                    return Done("rate>=b")
                }
                if (rate > 0L && rate < target && remaining > 0L && ahead >= 0L) {
                    // Bytes still missing over the remaining time after counting what is already
                    // ahead. For example, target 100, rate 60, 10 seconds and 150 ahead give
                    // 40*10-150 = 250.
                    val deficit = ((target - rate) * remaining) - ahead
                    val needed: Long?

                    if (deficit > 0L) {
                        // Ceiling division by the rate: 250 at rate 60 gives (250+59)/60 = 5
                        // seconds.
                        needed = (deficit + rate - 1L) / rate
                    }
                    else {
                        needed = null
                    }

                    if (needed == null) {
                        return Done("covered")
                    }
                    else if (emptyWindow) {
                        return computeProgress(poll)
                    }
                    else {
                        val budget = (target - rate) * remaining
                        if (cap != null) {
                            // Seconds of download that fit in the cap's free room. With cap 400,
                            // 150 ahead and rate 60 this gives 4, so 5 needed seconds are cut to 4
                            // with byRoom true.
                            val fit = (cap - ahead) / rate

                            if (needed <= fit) {
                                return makeResult(needed, false, budget, poll)
                            }
                            else if (fit <= 0L) {
                                return Done("room full")
                            }
                            else {
                                return makeResult(fit, true, cap, poll)
                            }
                        }
                        else {
                            return makeResult(needed, false, budget, poll)
                        }
                    }
                } else {
                    return Done("covered")
                }
            } else {
                // Reached when no positive rate exists. The previous Left is repeated with its
                // seconds clamped to the polls left, unless the memory window is empty.
                val previous = lastResult as Left?
                if (previous != null && !emptyWindow) {
                    val seconds = previous.seconds
                    val clamped: Long?

                    if (seconds != null) {
                        clamped = seconds.coerceAtMost(left ?: seconds)
                    } else {
                        clamped = null
                    }

                    return Left(clamped, previous.byRoom, previous.filled)
                }
                else {
                    return computeProgress(poll)
                }
            }
        }
        else {
            return Done("room full")
        }
    }

    constructor(source: PermitSource, limit: FunctionReferenceImpl, window: (Any?, Any?) -> Any?) {
        seed = source
        this.limit = limit
        config = window
        lock = Any()
    }

    constructor(target: Long, initialRate: Long?, cap: Long?) {
        config = RateParams()
        targetRate = target
        seed = initialRate
        limit = cap
        lock = ArrayDeque<Long>()
        pending = initialRate
        pollCount = -1L
        currentRate = initialRate
    }

    fun buildRequest(stats: TorrentStatsBase): Pair<*, *> {
        stats.javaClass
        throw NullPointerException()
    }

    fun takeNext(permit: Permit): TorrentStatsBase? {
        return null
    }

    fun removePermit(permit: Permit): Work? {
        synchronized(lock) {
            takeNext(permit)
        }
        return null
    }

    fun submitJob(spec: Work): CompletableDeferred<Unit> {
        val done = CompletableDeferred<Unit>()
        val holder = GenericHolder(spec, done)
        synchronized(lock) {
            val permit = spec.permit
            takeNext(permit)
        }
        done.complete(Unit)
        return done
    }

    fun onPermitResult(permit: Permit, response: PermitResponse): Boolean {
        synchronized(lock) {
            takeNext(permit)
        }
        return false
    }

    companion object {
        /**
         * Builds an open-ended Left with no seconds. When the window isn't empty and a cap exists,
         * filled is the bytes ahead over the cap, e.g. 300 of 1200 gives 0.25; otherwise it is 0.
         */
        fun computeProgress(poll: Poll2): Left {
            val emptyWindow = poll.emptyMemoryWindow
            val cap = if (emptyWindow) null else poll.aheadCapBytes
            val hasCap: Boolean

            if (cap != null) {
              hasCap = true
            }
            else {
              hasCap = false
            }

            val filled: Float

            if (cap != null) {
                val ahead = poll.aheadBytes
                filled =
                    if (cap <= 0L) 1.0F
                    else (ahead.toDouble() / cap.toDouble()).coerceIn(0.0, 1.0).toFloat()
            }
            else {
                filled = 0.0F
            }
            return Left(null, hasCap, filled)
        }

        /**
         * Copies the stats mask with downloaded and wasted taken from the stats.
         */
        fun createSettings(stats: TorrentStatsBase): Obligations {
            val mask = stats.mask
            return mask.copy(
                preparationReadBytes = stats.downloaded,
                indexBytes = stats.wasted,
            )
        }

        fun createPermit(stats: TorrentStatsBase): Permit {

            val reserved: Long

            // Only DebtFallback reserves bytes: uploaded plus downloaded plus wasted, or
            // Long.MAX_VALUE when that sum overflows. A non-negative quota minus that reserve then
            // floors at zero.
            if (stats.state == RequestStrategy.DebtFallback) {
                val uploaded = stats.uploaded
                val downloaded = stats.downloaded
                val wasted = stats.wasted
                var total = sumOrNull(uploaded, downloaded, wasted)
                if (total == null) {
                    total = Long.MAX_VALUE
                }
                reserved = total
            }
            else {
                reserved = 0L
            }
            val bytesDone = stats.bytesDone
            val blocks = stats.blocks
            var quota = blocks.targetBytes

            val targetLeft = quota - reserved
            val targetAvailable =
            if (targetLeft < 0L) {0L}
            else {targetLeft}

            quota = blocks.grossQuotaBytes - reserved

            val grossAvailable =
            if (quota < 0L) {0L}
            else {quota}

            val remaining = remainingAfter(blocks.targetBytes, stats.downloaded, stats.wasted)
            return Permit(
                    null,
                    null,
                    bytesDone,
                    targetAvailable,
                    grossAvailable,
                    remaining,
                    stats.uploaded,
                    reserved,
                    stats.timeStamp,
                    stats.downloaded,
                    stats.wasted,
                    stats.mask,
                    stats.tracker
            )
        }

        /**
         * Math.addExact makes any overflow yield null instead of a wrapped sum.
         */
        fun sumOrNull(vararg values: Long): Long? {
            return try {
                var total = 0L
                for (value in values) {
                    total = Math.addExact(total, value)
                }
                total
            } catch (ex: ArithmeticException) {
                null
            }
        }

        /**
         * Floors the limit and every running difference at zero. For example, 100 minus 70 and 50
         * gives 0, not -20.
         */
        fun remainingAfter(limit: Long, vararg parts: Long): Long {
            var remaining = if (limit < 0L) 0L else limit
            for (part in parts) {
                remaining -= part
                if (remaining < 0L) {
                    remaining = 0L
                }
            }
            return remaining
        }

        /**
         * Checks for cancellation on each turn and returns once no holder is pending. Reading and
         * clearing pending together under the lock means two loops can't claim the same holder.
         */
        suspend fun processQueue(throttle: RequestThrottle, job: JobScope) {
            while (true) {
                coroutineContext.ensureActive()
                val holder = synchronized(throttle.lock) {
                    val next = throttle.pending as GenericHolder?
                    throttle.pending = null
                    // Once the queue is empty, drops the reference to this job from lastResult.
                    if (next == null && throttle.lastResult === job) {
                        throttle.lastResult = null
                    }
                    next
                }
                if (holder == null) {
                    return
                }
                val spec = holder.primary as Work
                try {
                    synchronized(throttle.lock) {
                        throttle.takeNext(spec.permit)
                    }
                } finally {
                    // Completing in finally releases anyone awaiting the deferred even when permit
                    // handling throws.
                    (holder.secondary as CompletableDeferred<Unit>).complete(Unit)
                }
            }
        }
    }

    /** Preparation loans handed out and not yet released; changed only under lock. */
    var activeLoanCount: Int = 0

    /** Preparation loans released so far; changed only under lock, together with activeLoanCount. */
    var releasedLoans: Long = 0L
}

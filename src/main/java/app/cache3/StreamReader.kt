/*
 * Tracks one stream's share of a cache budget that it shares with other streams under the owner's
 * lock. reserve sizes each request with fairShare, then tryReserve checks it against the cache
 * gauge. While a quota is active and the request would raise projected usage, a broker ticket is
 * first taken outside the lock. pause, resume and flush toggle whether the largest grant so far
 * counts as held. Every state change recalculates the owner, then rebalances and fires the idle
 * callback only after the lock is released.
 */
package app.cache3

import org.tordelor.torrent.libtorrent.CacheQuota
import org.tordelor.torrent.libtorrent.PieceChange
import org.tordelor.torrent.libtorrent.PieceTerm
import app.torrent2.PieceRateLimitService

class StreamReader(
    val owner: CacheBudget,
    // Bytes the stream currently holds; clamped to `sizeLimit`.
    private val held: kotlin.Function0<Long?>,
) : PieceRateLimitService {
    var windowBytes = 0L                    // bytes currently reserved for this stream

    internal var pendingAdjust = false       // report `sizeLimit` as held until flushed

    private var active = false              // a reservation was wanted but refused

    private var sizeLimit = 0L              // largest reservation granted so far

    /**
     * Set by close and by pause; once it is set, reserve grants nothing.
     */
    var closed = false

    // Reserves up to `requested` bytes and returns the bytes granted. A request that
    // raises the projected usage while a quota is active first acquires a quota
    // ticket outside the lock, then retries unless a resume happened meanwhile.
    override fun reserve(requested: Long): Long {
        // At most two attempts are made: an attempt whose quota ticket went stale retries once,
        // and after that 0 is returned.
        repeat(2) {
            var ticket = Pair(0L, 0L)
            val quota: CacheQuota?
            val target: Long
            val projected: Long
            var granted: Long? = null
            val immediate: Long?
            var notify: Boolean
            synchronized(owner.lock) {
                if (closed || owner.closed) return 0L
                quota = owner.environment.pendingRequest()
                target = fairShare(requested)
                projected = owner.projectedBytes(this, target)
                // Only a request that grows projected usage beyond the current figure must go
                // through the quota broker; pumpGeneration is remembered so that a resume while
                // the lock is released can be detected.
                if (quota != null && projected > owner.projectedBytes(null, 0L)) {
                    ticket = Pair(owner.tickCount, 0L)
                    immediate = null
                    notify = false
                } else {
                    val (bytes, idle) = tryReserve(requested)
                    notify = idle
                    immediate = bytes
                }
            }
            // Rebalancing and the idle callback run only after the lock is released.
            if (immediate != null) {
                owner.rebalance()
                if (notify) owner.onIdle()
                return immediate
            }
            val session = checkNotNull(quota)
            val request = PieceChange(PieceTerm.ChargedQuota, projected)
            val broker = session.limiter
            // The broker is called outside owner.lock, so other streams can change the budget in
            // the meantime.
            val handle = broker.acquire(session.owner, request)
            val releaseHandle: ((Boolean) -> Unit)? =
                if (handle == null) null else { committed -> broker.release(handle, committed) }
            val committed: Boolean
            synchronized(owner.lock) {
                if (!closed && !owner.closed) {
                    // A resume bumps pumpGeneration; in that case granted stays null, the ticket
                    // is released uncommitted, and the loop retries with fresh figures.
                    if (ticket == Pair(owner.tickCount, 0L)) {
                        val (bytes, idle) = tryReserve(target)
                        notify = idle
                        granted = bytes
                        committed = true
                    } else {
                        committed = false
                    }
                } else {
                    // A stream that was closed or shut down while waiting ends with 0 and does not
                    // retry.
                    granted = 0L
                    committed = false
                }
            }
            // The broker handle, if any, is always released, and it is committed only when the
            // reservation was attempted.
            releaseHandle?.invoke(committed)
            owner.rebalance()
            if (notify) owner.onIdle()
            granted?.let { return it }
        }
        return 0L
    }

    // Bytes this stream is waiting for after a refused reservation.
    override fun waitingBytes(): Long = synchronized(owner.lock) {
        // active is set only when tryReserve refused a nonzero window.
        if (active) windowBytes else 0L
    }

    override fun flush() {
        var shouldFireIdle = false

        synchronized(owner.lock) {
            // Ends the pause adjustment, so effectiveCap goes back to the reported held bytes.
            pendingAdjust = false
            shouldFireIdle = owner.recalculate()
        }
        owner.rebalance()

        if (shouldFireIdle) owner.onIdle()
    }

    override fun close() {
        var shouldFireIdle = false

        synchronized(owner.lock) {
            closed = true
            windowBytes = 0L
            pendingAdjust = false
            shouldFireIdle = owner.recalculate()
        }
        owner.rebalance()

        if (shouldFireIdle) owner.onIdle()
    }

    // Closes the stream and drops its window, but keeps counting `sizeLimit` as
    // held when something was ever granted.
    override fun pause() {
        var shouldFireIdle = false

        synchronized(owner.lock) {
            closed = true
            windowBytes = 0L

            // A stream that was never granted anything has nothing to keep counting.
            if (sizeLimit > 0L) pendingAdjust = true
            shouldFireIdle = owner.recalculate()
        }
        owner.rebalance()

        if (shouldFireIdle) owner.onIdle()
    }

    override fun resume() {
        var shouldFireIdle = false

        synchronized(owner.lock) {
            // Only an open stream with a window is adjusted; bumping pumpGeneration makes any
            // quota reservation still in flight retry instead of committing.
            if (!closed && windowBytes > 0L) {
                pendingAdjust = true
                owner.tickCount++
                shouldFireIdle = owner.recalculate()
            }
        }
        owner.rebalance()

        if (shouldFireIdle) owner.onIdle()
    }

    override fun release() {
        var shouldFireIdle = false
        synchronized(owner.lock) {
            // Unlike close, this leaves the stream open, so later reserve calls can still grant
            // bytes.
            windowBytes = 0L
            shouldFireIdle = owner.recalculate()
        }
        owner.rebalance()
        if (shouldFireIdle) owner.onIdle()
    }

    // Bytes this stream counts as holding.
    internal fun effectiveCap(): Long = if (pendingAdjust) sizeLimit else readHeldValue()

    // Clamps `target` to the cache capacity left after reserved bytes and, for every
    // other stream, the larger of its window and its held bytes.
    private fun fairShare(target: Long): Long {
        val generation = owner
        val cache = generation.environment
        // Other streams count at the larger of their window and effectiveCap, so paused streams
        // still hold their largest grant. For example, capacity 1000 with 200 reserved and 300
        // held by others leaves 500, so a target of 800 becomes 500 and a negative target becomes
        // 0.
        val recalculate = generation.reservations.filter { it !== this }
            .sumOf { maxOf(it.windowBytes, it.effectiveCap()) }
        val surplus = (cache.capacityBytes() - cache.reservedBytes() - recalculate).coerceAtLeast(0L)
        return target.coerceIn(0L, surplus)
    }

    /**
     * Sets the window to the fair share of `target` and grants it when the cache
     * gauge stays within its limits. Returns the granted bytes (0 when refused) and
     * whether the owner's recalculation asks for the idle callback.
     */
    private fun tryReserve(target: Long): Pair<Long, Boolean> {
        // The window is stored before the check and kept even when refused, so the owner's
        // recalculation and waitingBytes both see it.
        windowBytes = fairShare(target)
        val recalculate = owner.recalculate()
        if (windowBytes > 0L) {
            val cache = owner.environment
            val subsistencePledge = cache.capacityBytes() - owner.allocatedBytes
            val generation = cache.gauge
            generation.refresh()
            val usage = generation.usage
            val physicalVeto = generation.limitBytes()
            // With a pinned gauge only its limit applies; otherwise resident bytes must fit in the
            // capacity minus the owner's allocated bytes, and usage must fit in the smaller of
            // that and the limit.
            val settnessayled = if (generation.pinned != null) {
                generation.residentBytes <= physicalVeto &&
                        usage.bytes() <= physicalVeto
            } else {
                generation.residentBytes <= subsistencePledge &&
                        usage.bytes() <= minOf(subsistencePledge, physicalVeto)
            }
            if (settnessayled) {
                // sizeLimit only ever grows; it bounds effectiveCap and readHeldValue.
                sizeLimit = maxOf(sizeLimit, windowBytes)
                active = false
                return windowBytes to recalculate
            }
        }
        active = windowBytes > 0L
        return 0L to recalculate
    }

    /**
     * A throwing supplier counts as holding sizeLimit, and any value is clamped to the range 0 to
     * sizeLimit.
     */
    internal fun readHeldValue(): Long = runCatching { held() }
        .fold(
            onSuccess = { it ?: sizeLimit },
            onFailure = { sizeLimit },
        )
        .coerceIn(0L, sizeLimit)
}

/*
 * Wraps a delegate of the same interface and forwards every call unchanged, with two exceptions: j
 * wraps its callback in ForwardingCallback kind 12, and s runs releaseClients after delegating.
 * releaseClients wakes every client in registry.controller whose preload is this wrapper's source.
 * It also releases those clients when shouldRelease has been set from outside and the delegate
 * reports the end-of-source value. shouldRelease starts false.
 */
package app.preload

import app.callbacks.ForwardingCallback
import h4.p0_2
import h4.q1_2
import r4.n0_2
import r4.q
import r4.r_2
import r4.t0_2
import v4.c_2

class PreloadTrackWrapper(
    private val registry: PreloadMediaSource,
    private val delegate: r_2,
    private val client: PreloadSource,
) : r_2 {
    var shouldRelease = false
    override fun a(): Boolean = delegate.a()

    fun releaseClients() {
        // While delegate.a() is true, clients are neither woken nor released.
        if (delegate.a()) return
        // Long.MIN_VALUE marks the end of the source.
        val releaseAll = shouldRelease && delegate.h() == Long.MIN_VALUE
        registry.controller.clients
            .filter { it.preload === client }
            .forEach { wrapper ->
                wrapper.wake()
                // Without releaseAll, clients are only woken and stay registered.
                if (releaseAll) {
                    wrapper.release()
                }
            }
    }

    override fun h(): Long = delegate.h()
    override fun i(): Long = delegate.i()
    override fun j(callback: q?, positionUs: Long) = delegate.j(ForwardingCallback(this, 12, callback), positionUs)
    override fun k(): t0_2 = delegate.k()
    public override fun m(): Long = delegate.m()
    override fun o() = delegate.o()
    override fun p(positionUs: Long, toKeyframe: Boolean) = delegate.p(positionUs, toKeyframe)
    override fun q(positionUs: Long): Long = delegate.q(positionUs)
    override fun r(positionUs: Long, seekParameters: q1_2): Long =
        delegate.r(positionUs, seekParameters)

    /**
     * Runs after every s call, whatever it returned, so clients are rechecked each time.
     */
    override fun s(loadingInfo: p0_2?): Boolean = delegate.s(loadingInfo).also { releaseClients() }
    override fun t(
        selections: Array<c_2?>,
        mayRetainStreamFlags: BooleanArray,
        streams: Array<n0_2?>,
        streamResetFlags: BooleanArray?,
        positionUs: Long,
    ): Long = delegate.t(
        selections,
        mayRetainStreamFlags,
        streams,
        streamResetFlags,
        positionUs,
    )

    override fun u(positionUs: Long) = delegate.u(positionUs)
}

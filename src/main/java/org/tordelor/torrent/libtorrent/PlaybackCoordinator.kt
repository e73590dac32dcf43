/*
 * Coordinates one player's torrent playback: which stream request is running against which piece
 * target, and the torrent bindings whose handles it has attached. The prefetch job's kind 0 starts
 * a stream on the coordinator's dispatcher (StartStreamBlock), kind 1 attaches a torrent handle,
 * kind 2 asks the coordinator's store whether a source was played before. A new start replaces
 * the current target, so a window planner holding an older target can tell it is no longer
 * current.
 */
package org.tordelor.torrent.libtorrent

import app.tvdetails.StreamRequest
import kotlinx.coroutines.CoroutineDispatcher
import org.libtorrent4j.TorrentHandle
import playback.PlaybackStore

class PlaybackCoordinator(
    val store: PlaybackStore,
    val dispatcher: CoroutineDispatcher,
) {
    private val lock = Any()

    /** The request of the running stream; null before the first start. */
    var request: StreamRequest? = null
        private set

    /** The piece target of the running stream; null before the first start. */
    var target: StreamTarget? = null
        private set

    /** Bindings with an attached handle, in attach order. */
    val bindings = ArrayList<TorrentBinding>()

    /** Makes [target] the running stream's target for [request]; returns it. */
    fun start(request: StreamRequest, target: StreamTarget): StreamTarget = synchronized(lock) {
        this.request = request
        this.target = target
        target
    }

    fun currentTarget(): StreamTarget? = synchronized(lock) { target }

    /** Whether [t] is still the running stream's target (the same snapshot, not an equal one). */
    fun isCurrent(t: StreamTarget): Boolean = synchronized(lock) { target === t }

    companion object {
        /**
         * Attaches [handle] to [binding] under the coordinator's lock. True when it was attached (or
         * the binding already held this handle); false when the binding holds another handle.
         */
        @JvmStatic
        fun attachHandle(coordinator: PlaybackCoordinator, handle: TorrentHandle, binding: TorrentBinding): Boolean =
            synchronized(coordinator.lock) {
                val held = binding.handle
                when {
                    held == null -> {
                        binding.handle = handle
                        coordinator.bindings.add(binding)
                        true
                    }
                    else -> held == handle
                }
            }
    }
}

/*
 * Turns piece-tracker callbacks into one-shot signals: three deferreds that waiters await, each
 * settled by specific events, plus a counter of storage moves. A deferred settles at most once, so
 * the first event to reach it decides its result and later completions do nothing. Piece-request
 * and error events also build a StatusCallback and either queue it or hand it straight to the
 * attached tracker.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.alerts.PeerAlert
import dispatch.AlertDispatcherSet
import app.torrent2.TaskUnavailableException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import app.cache3.DiskState2

class TorrentStateStore : TorrentListener {
    val stateChannel = CompletableDeferred<Unit>()
    val metadataChannel = CompletableDeferred<Unit>()
    val storageChannel = CompletableDeferred<Boolean>()

    val retryCounter = MutableStateFlow(0)

    override fun onRemoved() {}
    override fun onLogMessage(message: String?, component: String?, severity: String?) {}
    override fun onPieceFinished(index: Int) {}
    override fun onProgress(progress: Int) {}
    override fun onHashFailed(code: Int) {}
    override fun onMetadataReceived() {
        metadataChannel.complete(Unit)
    }
    /**
     * Fails all three waits with NoMetadata; any deferred that already completed keeps its earlier
     * result.
     */
    override fun onClosed() {
        val error = TaskUnavailableException(DiskState2.NoMetadata)
        metadataChannel.completeExceptionally(error)
        stateChannel.completeExceptionally(error)
        storageChannel.completeExceptionally(error)
    }
    override fun onStateChanged(state: Boolean) {}
    override fun onBlockAlert(alert: PeerAlert<*>) {}
    /**
     * The first seeding flag received becomes the storage result, unless a failure reached the
     * deferred first.
     */
    override fun onSeedingChanged(seeding: Boolean) {
        storageChannel.complete(seeding)
    }

    // Callbacks are queued until a target tracker is attached, then invoked directly.
    val deferredCallbacks = AlertDispatcherSet(28)

    override fun onPieceRequest(controller: DiskFailure?) {
        storageChannel.completeExceptionally(
            TaskUnavailableException(DiskState2.StorageUnavailable),
        )

        val callback = StatusCallback(2, controller)
        // Reading the target and then queuing or invoking happen under one lock, so both steps see
        // the same target.
        synchronized(deferredCallbacks.lock) {
            val target = deferredCallbacks.target as TorrentListener?
            if (target == null) {
                (deferredCallbacks.pending as ArrayList<Any?>).add(callback)
            } else {
                callback.invoke(target)
            }
        }
    }

    override fun onAlert(error: TorrentErrorHeard?) {
        storageChannel.completeExceptionally(
            TaskUnavailableException(DiskState2.StorageUnavailable),
        )

        // Same path as onPieceRequest, with code 3 and the error as the payload.
        val callback = StatusCallback(3, error)
        synchronized(deferredCallbacks.lock) {
            val target = deferredCallbacks.target as TorrentListener?
            if (target == null) {
                (deferredCallbacks.pending as ArrayList<Any?>).add(callback)
            } else {
                callback.invoke(target)
            }
        }
    }

    override fun onAlertsDropped() {
        // Each move bumps the counter, even after stateChannel has already completed.
        stateChannel.complete(Unit)
        retryCounter.value += 1
    }
}

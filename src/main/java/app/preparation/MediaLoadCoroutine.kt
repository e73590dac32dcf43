/*
 * Builds a fresh probe for one media load, with its window taken from config. A watcher forwards
 * progress events to the gate, and prefetching runs alongside. Candidate updates feed the probe
 * while openSession does the work. Cleanup always detaches the listener, stops prefetching and
 * joins the watcher.
 */
package app.preparation

import app.anime.TorrentCandidate
import app.image.SwitchTask
import app.torrent2.PieceBitmaps
import app.torrent2.ReadTracker
import app.torrent2.ReadWindow
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun TorrentSourceSelector.mediaLoadCoroutine(
    candidate: ProgressRelay,
    existingSession: Deferred<*>,
    prefetchSlot: TorrentCandidate,
    strictContext: SharedState,
    sourceId: PurposeGate,
    filePath: SwitchTask,
    videoCodecHint: Long,
    callback: StateHolder,
    gate: (ProbeEvent) -> Unit,
): MediaLoadResult = coroutineScope {
    val probeWindow = this@mediaLoadCoroutine.config.probeWindow
    // A new probe on every call means the completed and latest flows start at false and null for
    // each load.
    val probe = PieceBitmaps()
    probe.window = ReadWindow(probeWindow)
    probe.tracker = ReadTracker()
    probe.completed = MutableStateFlow(false)
    probe.latest = MutableStateFlow(null)
    // This flag is set only after the watcher forwards an event, and it decides whether
    // ProbeFinished is sent.
    var reported = false
    val watcher = launch {
        filePath.awaitProgress(probe) { event ->
            reported = true
            gate(event)
        }
    }
    val prefetchJob = async { this@mediaLoadCoroutine.prefetchPieces(filePath) }
    // Candidate updates reach the probe only while this listener is attached, and the finally
    // block replaces it with a no-op.
    candidate.listener = { probe.update(it) }
    try {
        openSession(
            existingSession,
            prefetchSlot,
            strictContext,
            sourceId,
            filePath,
            probe,
            prefetchJob,
            videoCodecHint,
            candidate,
            callback,
        )
    } finally {
        candidate.listener = {}
        prefetchJob.cancel()
        // Stop the watcher even when this coroutine is being cancelled.
        withContext(NonCancellable) { watcher.cancelAndJoin() }
        // The watcher has already been joined, so the gate gets no event after ProbeFinished.
        if (reported) {
            gate(ProbeFinished)
        }
    }
}

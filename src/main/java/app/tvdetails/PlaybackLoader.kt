/*
 * Decides whether a new playback request can attach to the scheduler's single active preparation.
 * Under the scheduler lock it either marks that preparation joined or clears and discards it.
 * Outside the lock it then either returns a PlaybackPreparer that waits for a still-running
 * preparation, or resolves an already finished one at once.
 */
package app.tvdetails

import app.preparation.SourceSelector
import app.preparation.StateMarker
import app.torrent2.PlaybackSession

/**
 * Joins the scheduler's in-flight preparation when it fits this request. A preparation that
 * does not fit is dropped, and [NotJoined] is returned when there is nothing to join.
 */
internal class PlaybackLoader(
    private val viewModel: TvDetailsViewModel,
    private val key: String,
    private val type: String,
    private val phase: SourceSelector,
    private val source: PreparationBookmark,
) {
    suspend fun load(): FiltersResponseCompanion {
        val scheduler = viewModel.downloadTracker
        val request = PreparationTarget(key, type, phase, source)
        val applyAutoResume: StateMarker = viewModel.collectState()
        val launch: () -> Unit = { viewModel.dispatchActor() }
        val playbackState: PlaybackSession = viewModel.awaitPlaybackState()
        val prep = synchronized(scheduler.lock) {
            val active = scheduler.activePreparation ?: return NotJoined
            // Only one caller may join a preparation: once joined is set, later requests fall
            // through and discard it. Example: a running Resume for source A can be joined by a
            // Resume for A or by a Start, but a Resume for source B drops it.
            if (!active.joined) {
                val running = active.target
                val wanted = request.phase
                val runningPhase = running.phase
                // Same content and type; a Start request may also join a running Resume.
                if (request.key == running.key && request.type == running.type &&
                    (wanted == runningPhase && (wanted != SourceSelector.Resume || request.source == running.source) ||
                        wanted == SourceSelector.Start && runningPhase == SourceSelector.Resume)
                ) {
                    active.joined = true
                    active.onJoined()
                    return@synchronized active
                }
            }
            // Reached on a mismatch or an already joined preparation; the return inside the lock
            // ends load with NotJoined.
            scheduler.activePreparation = null
            PreparationScheduler.discard(active)
            return NotJoined
        }
        val result = prep.result
        if (result == null) {
            val gate = prep.idleGate
            synchronized(gate) {
                // The idle timer starts at most once and never after the gate closes; the state
                // collected before locking becomes its patience.
                if (!gate.closed && !gate.timer.isFinished()) {
                    gate.patience = applyAutoResume
                    gate.timer.start(applyAutoResume)
                }
            }
            return PlaybackPreparer(scheduler, prep, launch, playbackState, request)
        }
        synchronized(scheduler.lock) {
            // The identity check keeps a newer preparation that was installed meanwhile from being
            // cleared.
            if (scheduler.activePreparation === prep) {
                scheduler.activePreparation = null
            }
        }
        return scheduler.resolveJob(prep, result, launch, playbackState, request)
    }
}

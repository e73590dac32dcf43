/*
 * Runs ahead-of-time torrent preparation for a details screen, keeping at most one active handle
 * guarded by lock. enqueue swaps in a new handle, releases the one it replaced and launches the
 * request in scope; the request drives resolveJob, which maps the preparation state to an outcome
 * and may open a session through runPreparation. A handle leaves active through cancelActive or
 * onJobCompleted, and each departure goes through release, which returns the load token and
 * cancels the job.
 */
package app.tvdetails

import android.util.Log
import engine.BoostLevel
import engine.TorrentException
import engine.TorrentPhase
import errors.FailureReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tordelor.torrent.libtorrent.TorrentSessionFactory
import streaming.StartMode
import java.util.concurrent.CancellationException

/**
 * Keeps at most one automatic preparation active at a time.
 */
class PreparationScheduler(val scope: CoroutineScope) {

    val clock: () -> Long = { System.currentTimeMillis() }
    val lock = Any()
    var active: PreparationHandle? = null

    fun enqueue(target: PreparationTarget, request: PreparationRequest) {
        val handle = PreparationHandle(target, request)

        // Only the check, the swap and creating the not-yet-started job run under lock; releasing
        // the replaced handle and starting the new job happen afterwards, outside it.
        val previous = synchronized(lock) {
            val current = active
            // A done active handle blocks new work: the incoming request's token is returned at
            // once, nothing is launched and active stays unchanged.
            if (current != null && current.done) {
                request.viewModel.leases.release(request.token)
                return
            }
            handle.job = scope.launch(start = CoroutineStart.LAZY) {
                request.execute(this@PreparationScheduler, handle, target)
            }
            active = handle
            current
        }

        previous?.let(::release)
        handle.job.start()
    }

    fun cancelActive() {
        val current = synchronized(lock) {
            // Done handles are left in place; any other handle is cleared here and released once,
            // outside the lock.
            active ?.takeUnless(PreparationHandle::done) ?.also { active = null }
        }
        current ?.let(::release)
    }

    fun onJobCompleted(running: PreparationRunning) {
        synchronized(lock) {
            // This identity check matters because a handle already replaced by enqueue or cleared
            // by cancelActive was released there, so a late completion must not release it a
            // second time.
            if (active !== running.handle) return
            active = null
        }
        release(running.handle)
    }

    /** Releases the request's load token and cancels the handle's job. */
    fun release(handle: PreparationHandle) {
        val request = handle.request
        request.viewModel.leases.release(request.token)

        handle.job.cancel(null)
        // finish runs after the cancelled job has actually completed, not at the moment cancel is
        // called.
        handle.job.invokeOnCompletion { handle.finish() }
    }

    suspend fun resolveJob(
        handle: PreparationHandle,
        state: PreparationState,
        provider: () -> TorrentSessionFactory,
        boost: BoostLevel,
        target: PreparationTarget,
    ): PreparationOutcome {
        val pending = when (state) {
            is PendingPreparation -> state
            is FailedPreparation -> {
                // Within RETRY_COOLDOWN of the handle's creation a failed state is reported as a
                // failure; after that it is skipped.
                if (clock() - handle.createdAt <= RETRY_COOLDOWN) {
                    return PreparationFailed(state.key)
                }
                return PreparationSkipped
            }
            is BlockedPreparation -> return PreparationBlocked(state.reason)
            IdlePreparation -> return PreparationSkipped
        }

        val stream = pending.stream
        // A stream already past the Preparation phase needs no new session and is returned ready
        // as it is.
        val outcome = if (stream.config.phase != TorrentPhase.Preparation) {
            PreparationReady(stream, pending.key)
        } else {
            runPreparation(pending, provider, boost)
        }

        // The session is started when it was just opened here, or when the caller's start mode
        // differs from the one the handle was enqueued with; a null resume position falls back to
        // 0.
        if (outcome is PreparationReady &&
            (pending.stream.config.phase == TorrentPhase.Preparation || target.startMode != handle.target.startMode)
        ) {
            // Start from the resume position when resuming, otherwise from the beginning.
            val position = if (target.startMode != StartMode.Resume) null else outcome.stream.resumePositionMs
            outcome.stream.session.start(position ?: 0L)
        }
        return outcome
    }

    suspend fun runPreparation(
        pending: PendingPreparation,
        provider: () -> TorrentSessionFactory,
        boost: BoostLevel,
    ): PreparationOutcome {
        val stream = pending.stream
        try {
            val config = stream.config.copy(offset = 0L, boost = boost)
            val session = provider().openSession(config)
            return PreparationReady(stream.copy(session = session, config = config), pending.key)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (cause: Throwable) {
            Log.w(TAG, "Show over the preparation of ${stream.media.title} refused: $cause")
            // Only a TorrentException with NoSpaceOnDevice maps to PreparationOutOfSpace; every
            // other error becomes PreparationFailed for the same key.
            return if (cause is TorrentException && cause.reason == FailureReason.NoSpaceOnDevice) {
                PreparationOutOfSpace
            } else {
                PreparationFailed(pending.key)
            }
        } finally {
            // NonCancellable lets endPreparation suspend and finish even in a cancelled job, so it
            // runs after success, failure and cancellation alike.
            withContext(NonCancellable) { stream.endPreparation() }
        }
    }

    private companion object {
        const val TAG = "AheadPreparation"
        const val RETRY_COOLDOWN = 3_000_000L
    }
}

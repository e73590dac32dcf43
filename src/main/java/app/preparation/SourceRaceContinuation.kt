/*
 * Races a probe of one candidate against a watch task and returns whichever finishes first. The
 * cleanup order matters. First both tasks are cancelled and the progress reporter is closed. Then
 * the probe is joined without cancellation, so any attempt it produced is recorded. Then the
 * elapsed time is copied onto a winning `AttemptResult`. Last, a ready attempt that did not become
 * the returned result has its session closed.
 */
package app.preparation

import app.anime.TorrentCandidate
import app.common.ProbeAwaitHandler
import app.torrent2.PlaybackSession
import app.watch.CandidateWatchTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import org.tordelor.torrent.libtorrent.TorrentSession
import org.tordelor.torrent.libtorrent.WatchAwaitHandler
import nb.LogLevel
import org.tordelor.common.platform.Platform

internal class SourceRaceContinuation(
    private val progressCallback: Function0<*>,
    private val resolver: SharedState,
    private val block: Function1<*, *>,
    private val repository: TorrentSourceSelector,
    private val session: TorrentSession,
    private val candidate: TorrentCandidate,
    private val config: AtomicFlag,
    private val timeoutMs: Long,
    private val options: SourceSelector,
    private val profile: PlaybackSession,
    private val limit: Int?,
    private val selector: SourceSelector3,
    private val allowFallback: Boolean,
    private val onResult: Function0<*>,
    private val listener: StateHolder,
    private val tracker: SeekPolicy,
    private val watcher: CandidateWatcher,
    private val watchCallback: Function1<*, *>,
) : suspend (CoroutineScope) -> SourceResult {
    override suspend fun invoke(scope: CoroutineScope): SourceResult {
        // The probe shares this reporter, and the cleanup later reads the elapsed time from it.
        val reporter = ChannelHolder(scope, progressCallback, resolver, block)
        // Only the probe fills this holder, and only when it produces an `AttemptResult`.
        val readyAttempt = kotlin.jvm.internal.w_2(0)
        val probe = scope.async(block = FetchCandidateContinuation(repository, session, candidate, resolver, config, block, timeoutMs, reporter, options, profile, limit, selector, allowFallback, onResult, listener, tracker, readyAttempt))
        val watch = scope.async(block = CandidateWatchTask(repository, watcher, candidate, watchCallback, 4))
        // If `select` throws, this keeps its initial value. Any ready attempt then counts as an
        // orphan and its session is closed.
        val outcome = kotlin.jvm.internal.w_2(0)
        try {
            // Побеждает то, что завершится первым: проверка кандидата или наблюдатель.
            val winner = select<SourceResult> {
                probe.onAwait(ProbeAwaitHandler(2, 8))
                watch.onAwait(WatchAwaitHandler(6, candidate))
            }
            outcome.h = winner
            return winner
        } finally {
            // Cancelling a task that has already completed has no effect, so cancelling both tasks
            // is harmless whichever one won.
            watch.cancel()
            probe.cancel()
            reporter.progress?.close()
            // Cleanup continues here even when the caller is being cancelled. `readyAttempt` can
            // only be read as final after the probe has stopped; otherwise a late attempt would
            // escape closing.
            withContext(NonCancellable, JobAwaitContinuation(0, probe))
            (outcome.h as? AttemptResult)?.elapsedMs = reporter.progress?.snapshot?.elapsedMs ?: 0L
            // Готовая попытка, которая не стала итогом, закрывает свою сессию.
            val orphan = (readyAttempt.h as AttemptResult?)?.takeIf { it !== outcome.h }
            // Compared by identity: when the probe wins, `outcome` and `readyAttempt` hold the
            // same object, and its session is kept open.
            if (orphan != null) {
                Platform.current().log(LogLevel.Info, "SourceSelector", "Кандидат ${candidate.id} готов, но попытка кончилась не им: сессия закрыта", null)
                TorrentSourceSelector.closeSession(orphan.attempt.session)
            }
        }
    }
}

/*
 * Async block that probes a single candidate through `TorrentSourceSelector.probeCandidate`. It
 * returns the outcome unchanged. When the outcome is an `AttemptResult`, it also stores that
 * outcome in a holder owned by the racing caller, which checks it after the race.
 */
package app.preparation

import app.anime.TorrentCandidate
import app.torrent2.PlaybackSession
import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.libtorrent.TorrentSession

internal class FetchCandidateContinuation(
    private val repository: TorrentSourceSelector,
    private val session: TorrentSession,
    private val candidate: TorrentCandidate,
    private val resolver: SharedState,
    private val config: AtomicFlag,
    private val block: Function1<*, *>,
    private val timeoutMs: Long,
    private val reporter: ChannelHolder,
    private val options: SourceSelector,
    private val profile: PlaybackSession,
    private val limit: Int?,
    private val selector: SourceSelector3,
    private val allowFallback: Boolean,
    private val onResult: Function0<*>,
    private val listener: StateHolder,
    private val tracker: SeekPolicy,
    private val result: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
) : suspend (CoroutineScope) -> SourceResult {
    override suspend fun invoke(scope: CoroutineScope): SourceResult {
        // Outcomes of any type are returned as they are. Only an `AttemptResult` carries a session
        // that someone must close later.
        val outcome = TorrentSourceSelector.probeCandidate(repository, session, candidate, resolver, config, block, timeoutMs, reporter, options, profile, limit, selector, allowFallback, onResult, listener, tracker)
        // Готовая попытка запоминается, чтобы закрыть её сессию, если гонку выиграет другой.
        if (outcome is AttemptResult) {
            // The write happens before the return. So even when `select` has already chosen the
            // watcher, the caller's cleanup still finds this attempt once it has joined the probe.
            result.element = outcome
        }
        return outcome
    }
}

/*
 * Packs one round of source selection into a parameterless suspend function. It holds the
 * selector, session, candidate list and several counter holders, and `invoke` passes all of them
 * to `TorrentSourceSelector.runSelectionLoop`. The map and list are passed by reference, so
 * anything the loop writes to them is also seen by any other holder of the same objects.
 */
package app.preparation

import app.image.SwitchTask
import app.torrent.SessionAction
import app.torrent2.PlaybackSession
import org.tordelor.torrent.libtorrent.TorrentSession

internal class SourceResolveContinuation(
    private val params: ArrayDeque<*>,
    private val selector: SourceSelector3,
    private val resolver: SharedState,
    private val block: Function1<*, *>,
    private val candidates: List<*>,
    private val repository: TorrentSourceSelector,
    private val session: TorrentSession,
    private val config: AtomicFlag,
    private val timeoutMs: Long,
    private val scheduler: SessionAction,
    private val request: CandidateWatcher,
    private val options: SourceSelector,
    private val player: SwitchTask,
    private val listener: StateHolder,
    private val tracker: SeekPolicy,
    private val profile: PlaybackSession,
    private val limit: Int?,
    private val fetchCount: kotlin.jvm.internal.Ref.IntRef,
    private val errorCount: kotlin.jvm.internal.Ref.IntRef,
    private val lastAttempt: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val results: kotlin.jvm.internal.Ref.IntRef,
    private val byUrl: LinkedHashMap<*, *>,
    private val pending: ArrayList<*>,
    private val selected: kotlin.jvm.internal.Ref.IntRef,
) : suspend () -> Any? {
    /**
     * Every call starts the loop again with the same references and returns whatever the loop
     * returns, so earlier changes to the shared holders carry over.
     */
    override suspend fun invoke(): Any? =
        TorrentSourceSelector.runSelectionLoop(params, selector, resolver, block, candidates, repository, session, config, timeoutMs, scheduler, request, options, player, listener, tracker, profile, limit, fetchCount, errorCount, lastAttempt, results, byUrl, pending, selected)
}

/*
 * The project's own kinds of the R8-merged ReceiverInvoker2: clocks and boot ids, the cached
 * verifier of a PairHolder, the session and engine status reads, the SegmentTracker snapshot, the
 * next-episode piece status, the network pause, the settings' clear-cache status, the load
 * control's re-evaluation, an AtomicFlag and the update session's state. These branches were moved
 * here unchanged from ReceiverInvoker2.kt, which keeps the kinds merged in from Compose UI's
 * AndroidComposeView (content capture and focus, 17-19) and stays out of the build.
 */
package org.tordelor.torrent.libtorrent

import app.background.PieceStatus
import org.libtorrent4j.TorrentHandle
import app.content.ClearCacheStatus as ClearState
import app.cache.settings.SettingsViewModel
import app.cache3.SegmentTracker as MetadataBudget
import runtime.Clock
import app.preparation.AtomicFlag
import app.preload.PlayerCeilingLoadControl
import app.player.MultiCaseLambda2
import app.torrent2.DownloadWindow
import app.update.UpdateSessionManager
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.FunctionReferenceImpl
import org.libtorrent4j.swig.libtorrent_ext

/** Bound function reference that dispatches on [kind] to the receiver's member. */
class ReceiverInvoker2 : FunctionReferenceImpl, () -> Any? {
    /**
     * Must match the receiver type given to the constructor, because each branch casts receiver
     * without checking and a mismatch throws ClassCastException.
     */
    @JvmField
    val kind: Int

    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.kind = kind
    }

    constructor(session: LibTorrentSession) :
        super(0, session, LibTorrentSession::class.java, "isDhtRunning", "isDhtRunning()Z", 0) {
        kind = 3
    }

    constructor(controller: PieceController) :
        super(0, controller, PieceController::class.java, "stopNetwork", "stopNetwork()V", 0) {
        kind = 15
    }

    /**
     * Kinds 0 and 10, 4, 5 and 11, 13 and 14, and 22 with every other value give the same results;
     * any value above 21 falls into the last branch.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> Clock.elapsedRealtime()
        1 -> {
            val holder = receiver as PairHolder
            // Holding the holder's lock makes read, compare and rebuild one step, so cached and
            // cachedKey never get out of step between callers.
            synchronized(holder) {
                val key = holder.first.invoke()
                var verifier = holder.supplier
                // Rebuild only when the key changed or nothing is cached yet.
                if (verifier == null || key == null || key != holder.value) {
                    // A null key forces a rebuild on every call, and then bytesSource is skipped,
                    // so create receives null.
                    var bytes: ByteArray? = null
                    if (key != null) {
                        bytes = holder.second.invoke() as ByteArray?
                    }
                    verifier = BytesFunctions.create(bytes)
                    holder.supplier = verifier
                    holder.value = key
                }
                verifier
            }
        }
        2 -> {
            val session = receiver as TorrentSession
            var detail: String? = null
            // With diagnostics off, the branch returns null without touching the pool.
            if (session.diagnostics != null) {
                val stats = session.memoryStats
                val pool = stats.pool
                val spilled = pool.spilledPieces()
                val persistFailures = pool.persistFailures(stats.query)
                // Release sits in finally, so the pool is released even if the native query
                // throws.
                val pointer = pool.acquireHandle()
                val hashMissing = try {
                    libtorrent_ext.memoryPoolHashMissingBlocks(pointer)
                } finally {
                    pool.unlockRead()
                }
                detail = "spilled=$spilled persistFailures=$persistFailures hashMissing=$hashMissing"
            }
            detail
        }
        3 -> {
            // While the manager has no session yet, the answer is false and no native call is
            // made.
            val session = (receiver as LibTorrentSession).session.swig()
            session != null && session.is_dht_running()
        }
        4 -> (receiver as TorrentSession).currentStatus()
        5 -> (receiver as TorrentSession).currentStatus()
        6 -> (receiver as LibTorrentSession).stopResumeScheduleNow()
        7 -> {
            (receiver as TorrentSession).activeRemoveDisconnected()
            Unit
        }
        8 -> (receiver as TorrentSession).startupSnapshot()
        9 -> {
            val budget = receiver as MetadataBudget
            // Reading position and segment starts under the budget's lock gives one consistent
            // snapshot.
            synchronized(budget) {
                DownloadWindow(budget.lastPosition, budget.segments.map { it.start })
            }
        }
        10 -> Clock.elapsedRealtime()
        11 -> (receiver as TorrentSession).currentStatus()
        12 -> {
            val session = (receiver as NextEpisodeForgetter).session
            TorrentSession.requireOpen(session)
            val pieces = runCatching {
                val status = session.handle.status(TorrentHandle.QUERY_PIECES).swig()
                PieceStatus(status.get_pieces(), status)
            }.getOrNull()
            // A failed status query becomes null through runCatching, which selects
            // MultiCaseLambda(17) instead of a result built from the pieces.
            if (pieces == null) MultiCaseLambda(17) else MultiCaseLambda2(pieces, 24, session)
        }
        13 -> BootId.readBootId()
        14 -> BootId.readBootId()
        15 -> {
            (receiver as PieceController).context.handle.swig().pause()
            Unit
        }
        16 -> {
            (receiver as SettingsViewModel).clearCacheState.status.update {
                if (it != ClearState.Clearing) ClearState.Idle else it
            }
            Unit
        }
        20 -> {
            (receiver as PlayerCeilingLoadControl).reevaluate()
            Unit
        }
        // Returns true only for the caller that flips the flag from false.
        21 -> (receiver as AtomicFlag).flag.compareAndSet(false, true)
        22 -> (receiver as UpdateSessionManager).currentState()
        else -> (receiver as UpdateSessionManager).currentState()
    }
}

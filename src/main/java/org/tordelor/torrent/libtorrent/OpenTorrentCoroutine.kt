/*
 * Runs the open sequence for one torrent as a single suspend call. It validates the params against
 * the current session state, registers the metadata receiver, suspends until metadata arrives, and
 * then claims the prefetch plan for the info hash only if that plan's handle is still valid. The
 * outcome is then counted on the work scope, the engine loop is woken and the handle is resumed.
 * After that it awaits the prefetch and hands over to resumeFetch. Results also flow out through
 * the shared Ref holders: resultRef receives the kept prefetch or null, and openedHandleRef
 * receives the resumed handle.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo
import threading.checkEngineThread as beforeEngineCall
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import app.cache2.ResourceCloser
import nb.LogLevel
import app.player.HandoffLog
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.torrent_handle
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentStreamRequest

/**
 * Body of the suspend lambda that opens a torrent on [TorrentEngine]: registers
 * the metadata receiver, waits for metadata, picks up a still-valid prefetch,
 * resumes the handle and then continues with the fetch.
 */
internal class OpenTorrentCoroutine(
    private val handleRef: Ref.ObjectRef<TorrentHandle>,
    private val session: TorrentSession,
    private val sessionHandle: TorrentHandleSource,
    private val torrentParams: SessionManager,
    private val infoHash: String,
    private val metadataRef: Ref.ObjectRef<TorrentListener?>,
    private val resultRef: Ref.ObjectRef<PieceRangePlan?>,
    private val openMode: TorrentStreamRequest,
    private val openedHandleRef: Ref.ObjectRef<TorrentHandle?>,
    private val resumeData: ResourceCloser,
    private val listener: CheckJob,
) {
    suspend operator fun invoke(): Any? {
        val handle_t = handleRef.element
        val sessionManager = session.ticketCache
        // checkNotNull fails with IllegalStateException before anything is registered; the current
        // state is read again after registration, so the peer state comes from whatever is current
        // at that point.
        val torrentState = checkNotNull(sessionHandle.session)
        sessionManager.validate(torrentState, torrentParams, false)
        // A false return aborts the open, so no later step runs and the handle is never resumed.
        if (!session.libTorrentSession.bindHandle(handle_t, infoHash, checkNotNull(metadataRef.element)))
            throw IllegalStateException("metadata receiver replaced")
        val work = checkNotNull(sessionHandle.session).peerState
        coroutineScope { awaitMetadata(session, work) }

        // take removes the plan for this hash, so a plan is used up even when its handle is
        // invalid; an invalid plan is only logged with its piece count and age, and null is kept
        // instead.
        val prefetch = session.plans.take(infoHash)?.let { p ->
            val valid = p.handle.isValid()
            if (!valid) {
                val age = Platform.current().nanoTime() - p.rangeStart
                val msg = HandoffLog.handoffLogLine("forgotten", "removed", null, p.pieces.size, age, infoHash)
                Platform.current().log(LogLevel.Info, "TorrentEngine", msg, null)
            }
            if (valid) p else null
        }
        resultRef.element = prefetch
        // Only the Download purpose records "download"; every other purpose records "open".
        val downloaded = (openMode.purpose == OwnerPurpose.Download)
        val outcome = if (downloaded) "download" else "open"

        // Count the use on the work scope and tell its observer, if any.
        val scope = work.scope
        // The closed check, count and last use change together under the scope's monitor; a closed
        // scope throws before the handle is touched.
        val observer = synchronized(scope) {
            if (scope.closed) throw ClosedScopeException()
            scope.useCount += 1L
            scope.lastUse = outcome
            scope.observer
        }
        // The observer runs after the scope lock is released, under its own lock, so the two locks
        // are never held together here.
        if (observer != null) {
            synchronized(observer.lock) {
                observer.onUse(outcome)
            }
        }

        beforeEngineCall()
        session.engine.refreshUpdateJob()
        // Adjust the handle's flags, then resume it.
        handle_t.unsetFlags(TorrentFlags.UPLOAD_MODE)
        handle_t.unsetFlags(TorrentFlags.AUTO_MANAGED)
        handle_t.unsetFlags(TorrentFlags.APPLY_IP_FILTER)
        (handle_t.swig() as torrent_handle).resume()
        openedHandleRef.element = handle_t

        val info = coroutineScope { awaitPrefetch(session, handle_t, metadataRef) }
        return coroutineScope {
            resumeFetchCoroutine(
                session, handle_t, info, openMode, infoHash, resumeData, listener, sessionHandle,
            )
        }
    }
}

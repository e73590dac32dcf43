/*
 * Runs the gate start through session.runGated: each call builds a fresh CacheGateSuspendAction
 * from the captured arguments and hands it over, ignoring the given scope.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineScope
import app.torrent2.TorrentStreamRequest

internal class CacheGateSuspendOuter(
    private val session: TorrentSession,
    private val handle: TorrentHandleSource,
    private val request: TorrentStreamRequest,
    private val prefetch: ManagerRegistration,
    private val force: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val inner = CacheGateSuspendAction(session, handle, request, prefetch, force)
        session.runGated(inner)
    }
}

/*
 * Wraps one call to session.startGate, with the captured handle, request, prefetch registration
 * and force flag, as a reusable suspend action.
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.TorrentStreamRequest

internal class CacheGateSuspendAction(
    private val session: TorrentSession,
    private val handle: TorrentHandleSource,
    private val request: TorrentStreamRequest,
    private val prefetch: ManagerRegistration,
    private val force: Boolean,
) : suspend () -> Unit {
    override suspend fun invoke() {
        session.startGate(handle, request, prefetch, force)
    }
}

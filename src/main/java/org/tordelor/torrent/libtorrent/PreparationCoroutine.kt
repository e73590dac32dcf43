/*
 * Two engine helpers for opening a stream: resolveHandle picks a handle source, and runPreparation
 * opens a session on it according to the request's purpose.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.withContext
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentStreamRequest

/** Opens the session for [request] on [handle]: a preparation session or a regular one. */
internal suspend fun TorrentEngine.runPreparation(
    handle: TorrentHandleSource,
    request: TorrentStreamRequest,
): TorrentSession {
    // Only the Preparation purpose opens a preparation session; every other purpose opens a
    // regular one.
    return if (request.purpose == OwnerPurpose.Preparation) {
        openPreparationSession(handle, request)
    } else {
        openSession(handle, request)
    }
}

/** Reuses [cached] unless it is missing or a [TorrentEntry]; otherwise creates a handle on the engine's dispatcher. */
internal suspend fun TorrentEngine.resolveHandle(
    cached: TorrentHandleSource?,
    request: TorrentStreamRequest,
): TorrentHandleSource =
    cached?.takeIf { it !is TorrentEntry } ?: withContext(dispatcher) { createHandle(request) }

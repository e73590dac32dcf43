/*
 * Glue on TorrentSession for two jobs: starting a download from raw torrent bytes that match a
 * file source's metadata, and releasing a cached ticket for a lease. releaseTicket makes its whole
 * decision under the ticket cache's lock and maps it to a JobScope value. It only suspends after
 * the lock is released, waiting with a timeout when the ticket must be waited on.
 */
package org.tordelor.torrent.libtorrent

import app.background.FileLayout
import app.cache2.ResourceCloser
import app.storage2.ReaderContext
import app.torrent2.TorrentFile
import app.torrent2.TorrentStreamRequest
import kotlinx.coroutines.withTimeoutOrNull
import org.libtorrent4j.SessionManager

private suspend fun TorrentSession.streamFromBytes(
    request: TorrentStreamRequest,
    bytes: ByteArray?,
    reader: ReaderContext,
    closer: ResourceCloser,
    layout: FileLayout,
) {
    val storage = layout.fileStorage
    val source = request.source as? TorrentFile

    // Only torrent file sources carry metadata that can be checked against the bytes
    val metadata = source?.metadata
    when {
        // Any other case leaves the function doing nothing: a non-file source, missing bytes or a
        // failed match.
        metadata != null && bytes != null && metadata.matches(bytes) -> {

            // Paths of all files in the storage, in index order
            val candidates: List<String> =
                (0 until storage.num_files()).map { storage.file_path(it) }

            appContext.downloadFromBytes(reader, closer, metadata, bytes, candidates)
        }
    }
}

private suspend fun TorrentSession.releaseTicket(ticket: TorrentState2?, lease: ManagerRegistration): ReleaseOutcome {
    // A null ticket counts as an own eviction straight away, before any session is started.
    if (ticket == null) return ReleaseOutcome.OwnEviction
    val cache = ticketCache
    val manager = libTorrent.startSession()

    val action = synchronized(cache.lock) {

        // A ticket that is no longer the cached one for its identity is only waited on
        if (cache.tickets[ticket.clock.infoHash] !== ticket) {
            return@synchronized ContinuationHolder(ticket.errorSignal)
        }

        // A paused ticket, or one with a health value set, is reported as OwnEviction without its
        // listeners being touched.
        if (ticket.paused || ticket.wantedHealth != null) {
            return@synchronized JobScope.CANCELLER
        }

        // Detach every listener that carries the lease's tag
        val removedListeners = ticket.listeners.filter { it.tag == lease.tag }
        // Matches are collected first, so ticket.listeners isn't changed while it is being
        // filtered. Each removed listener also drops this ticket from its managers.
        removedListeners.forEach { listener ->
            listener.managers.remove(ticket)
            ticket.listeners.remove(listener)
        }

        when {

            // Other listeners remain, so wait on the ticket
            ticket.listeners.isNotEmpty()
            -> ContinuationHolder(ticket.errorSignal)
            !cache.tryRetain(ticket, manager)
            -> JobScope.JOINER
            else -> {
                cache.release(ticket)
                JobScope.LAUNCHER
            }
        }
    }

    return when (action) {
        JobScope.LAUNCHER,
        JobScope.CANCELLER ->
            ReleaseOutcome.OwnEviction

        JobScope.JOINER ->
            ReleaseOutcome.Refused

        is ContinuationHolder -> {

            // A timeout, a null completion or a null continuation result all give Refused. Any
            // other result means AfterNeighbour.
            val result = withTimeoutOrNull(settings.timeoutMillis) {
                action.completion?.await()
            }

            if (result == null) ReleaseOutcome.Refused else ReleaseOutcome.AfterNeighbour
        }

        else -> ReleaseOutcome.Refused
    }
}

// The native session, started first if it is not running yet (releaseTicket checks its records
// against it).
private suspend fun LibTorrentSession.startSession(): SessionManager {
    ensureStarted()
    return session
}

/*
 * Run by TorrentSession.detach once the handle has left the handle registry: it logs the detach.
 * mode tells whether the session had a cache store (2) or not (1); only with one does detach go
 * on to persist the memory pool and schedule the cache job.
 */
package org.tordelor.torrent.libtorrent

class SessionStateCallback(
    private val session: TorrentSession,
    private val mode: Int,
    kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        session.postLog(if (mode == 2) "detached (cache store kept)" else "detached")
        return Unit
    }
}

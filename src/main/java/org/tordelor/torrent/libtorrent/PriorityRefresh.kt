/*
 * A piece priority refresh of a TorrentSession, run at once or stored to run later
 * (scheduleRefresh); a newer deferred refresh replaces an older one. force asks for a refresh even
 * when nothing seems to have changed. The refresh work itself did not survive decompilation.
 */
package org.tordelor.torrent.libtorrent

class PriorityRefresh(
    val force: Boolean,
    private val session: TorrentSession,
) : () -> Unit {
    /** Takes itself out of the session's pending slot if it is still the refresh stored there. */
    override fun invoke() {
        session.pendingRefresh.compareAndSet(this, null)
    }
}

/*
 * Stop-point state of a TorrentSession: the scope that stop-point fills register their tickets in.
 * A scope of another generation, or a cancelled one, hands its cancel reason to new tickets.
 */
package org.tordelor.torrent.libtorrent

class StopPointState {
    val scope = Scope()

    class Scope {
        var cancelReason: String? = null
        var cancelled: Boolean = false
        var generation: Long = 0L
        var current: StopTicket? = null
        val tickets: MutableSet<StopTicket> = LinkedHashSet()

        /** Drops a ticket when its fill's job completes. */
        fun release(ticket: StopTicket) {
            synchronized(this) {
                tickets.remove(ticket)
                if (current === ticket) {
                    current = null
                }
            }
        }
    }
}

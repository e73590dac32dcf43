/*
 * How a session's release of a cached ticket for a lease ended (TorrentSession.releaseTicket): the
 * ticket was evicted by this lease, the release was refused (the cache kept the ticket, or waiting
 * on it timed out), or it went after a neighbouring holder that still listened on the ticket.
 */
package org.tordelor.torrent.libtorrent

enum class ReleaseOutcome {
    OwnEviction,
    Refused,
    AfterNeighbour,
}

/*
 * Result of TorrentSession.resolveRequest: the selection request was declined, left the
 * reservation unchanged, or reserved a loan of cache space against the owner's status.
 */
package org.tordelor.torrent.libtorrent

sealed class Split {
    object Declined : Split()

    object Unchanged : Split()

    data class Reserved(val status: Any, val loan: Any) : Split()
}

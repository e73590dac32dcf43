/*
 * Permission for one read window publication in a TorrentSession: valid only while its generation
 * is current, it is still live, its owner accepts its token and it has not expired.
 */
package org.tordelor.torrent.libtorrent

class ReadTicket(
    val generation: Long,
    val owner: Owner,
    val token: Any?,
    val expiresAtNanos: Long,
) {
    interface Owner {
        fun accepts(token: Any?): Boolean
    }
}

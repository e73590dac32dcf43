/*
 * Book of the pieces a session's handle binding has claimed. TorrentSession creates it with two
 * session tasks (kinds 6 and 7) and hands claimBook::claims to the HandleBinding.
 */
package org.tordelor.torrent.libtorrent

class ClaimBook(
    val onClaim: () -> Any?,
    val onRelease: () -> Any?,
) {
    val claimed: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun claims(): Set<Int> = claimed.toSet()
}

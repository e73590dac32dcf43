/*
 * What TorrentSession hands to onGrant with the start pieces when the admission grant is Admitted:
 * the first peer with targets, the start pieces, the grant's times and when it was asked.
 */
package org.tordelor.torrent.libtorrent

data class GrantRequest(
    val peerId: String,
    val pieces: Collection<*>,
    val grantedAt: Long,
    val expiresAt: Long,
    val requestedAt: Long,
)

/*
 * A byte count paired with an optional blocking reason.
 */
package org.tordelor.torrent.libtorrent

data class Held(
    val bytes: Long,
    val blockedBy: String?,
)

/*
 * Told about reads of single pieces, idle moments and show requests from the player; id names the
 * listener in the logs. TorrentSession implements it.
 */
package org.tordelor.torrent.libtorrent

import session.ShowRequest

interface PieceListener {
    val id: String

    fun onPieceRead(piece: Int)

    fun onIdle()

    fun onShowRequest(request: ShowRequest)
}

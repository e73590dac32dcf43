/*
 * Adapts session.setDeadline to a two-argument function, always passing null as its third
 * argument.
 */
package org.tordelor.torrent.libtorrent

internal class SessionSetDeadlineFunction(
    private val session: TorrentSession,
) : (Int, Int) -> Unit {

    override fun invoke(piece: Int, deadline: Int) {
        session.setPieceDeadline(piece, deadline, null)
    }
}

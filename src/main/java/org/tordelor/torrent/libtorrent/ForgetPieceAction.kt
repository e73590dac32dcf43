/*
 * Forgets one piece of a session for NextEpisodeForgetter.forget, through the session's own
 * piece-forget function (TorrentFunctionRef case 13, which refuses protected, pinned and wanted
 * pieces under the session's locks). The answer is true only when the engine forgot the piece
 * (code 0).
 */
package org.tordelor.torrent.libtorrent

class ForgetPieceAction(private val session: TorrentSession) : (Any?) -> Boolean {
    override fun invoke(piece: Any?): Boolean =
        (TorrentFunctionRef(session, 13).invoke(piece) as ForgetAnswer).code == 0
}

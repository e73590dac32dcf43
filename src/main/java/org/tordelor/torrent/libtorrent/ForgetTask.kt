/*
 * The release step of TorrentSession.forgetPiece: asks the native engine to forget one piece of
 * the session's torrent and answers with the count it gives back. forgetPiece runs it under the
 * piece bookkeeper's monitor, after the piece's priority is set to Ignore; a nonzero count means
 * the piece is still held, and the forget is undone there.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.libtorrent_ext

class ForgetTask(
    private val session: TorrentSession,
    private val piece: Int,
    // With restore the piece is dropped only to be fetched again; the native forget is the same.
    private val restore: Boolean,
) : () -> Any? {
    override fun invoke(): Any? =
        ReleaseResult(libtorrent_ext.forgetPiece(session.handle.swig(), piece))
}

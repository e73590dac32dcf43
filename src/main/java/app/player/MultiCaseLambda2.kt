/*
 * The piece test for the next episode's file, built by ReceiverInvoker2 kind 12 from the piece
 * status it read off the session's handle: a piece tests true when the status bitfield has it.
 * When the status can't be read, org.tordelor.torrent.libtorrent.MultiCaseLambda stands in.
 */
package app.player

import app.background.PieceStatus
import org.tordelor.torrent.libtorrent.TorrentSession

class MultiCaseLambda2(
    /** The handle's piece status at the time it was read. */
    val pieces: PieceStatus,
    /** Which test the caller asked for; kind 24 is "the status has the piece". */
    val kind: Int,
    /** The session the status was read from. */
    val session: TorrentSession,
) : (Int) -> Boolean {
    override fun invoke(piece: Int): Boolean {
        val bits = pieces.bitfield2
        // An index outside the bitfield is not had; the bounds test comes before the read.
        return piece >= 0 && piece < bits.size() && bits.get_bit(piece)
    }
}

/*
 * Asks libtorrent to verify one piece on disk. Offset and length are passed as BigInteger values
 * for the native call, and the class can be used wherever a four-argument function is expected.
 */
package org.tordelor.torrent.libtorrent

import app.background.TorrentHandle as TorrentRef
import java.math.BigInteger
import org.libtorrent4j.swig.torrent_handle
import org.libtorrent4j.swig.verify_disk_piece

class PieceVerifier() : Function4<TorrentRef, Int, Long, Long, Unit> {
    override fun invoke(handle: TorrentRef, piece: Int, offset: Long, length: Long): Unit {
        (handle.h as torrent_handle).verify_disk_piece(
                piece,
                BigInteger.valueOf(offset),
                BigInteger.valueOf(length)
        )
    }
}

/*
 * The view of one torrent that PieceManager's forget and punch passes work through: the native
 * handle they read priorities, status and the download queue from, the priority setter, the
 * settle step run after a pass forgot or skipped pieces, the cache DAO whose monitor serializes
 * forget calls, an optional replacement for the native forget call, the filter of pieces still
 * wanted and whether resume data is flushed to the medium (punching is unsafe otherwise).
 */
package tvdetails

import org.libtorrent4j.swig.torrent_handle
import org.tordelor.torrent.libtorrent.ForgetAnswer
import org.tordelor.torrent.libtorrent.PieceBitmap

interface TorrentContext {
    val handle: torrent_handle

    /** The cache DAO: its monitor serializes forget calls, evict drops a piece's cached bytes. */
    val cacheDao: CacheDao

    /** When set, answers in place of libtorrent_ext.forgetPiece. */
    val forgetPiece: ((Int) -> ForgetAnswer)?

    /** Sets the libtorrent priority of a piece (a BucketKind value). */
    fun pieceCallback(piece: Int, priority: Int)

    /** Runs once after a pass that forgot pieces or skipped wanted ones. */
    fun settleAction()

    /** Pieces the stream still wants; those are not punched. */
    fun filterFactory(): (Int) -> Boolean

    /** Whether resume data on this volume reaches the medium, so that punching is safe. */
    fun resumeAllowed(): Boolean

    interface CacheDao {
        val bitmap: PieceBitmap

        fun evict(piece: Int)
    }
}

/*
 * The cache job request TorrentSession.detach schedules on its cache store: the torrent, the
 * file's pieces, the piece length and the call that gives the pieces still in the memory pool.
 */
package cachejob

import app.cache3.PieceRange

data class CacheRequest(
    val infoHash: String,
    val range: PieceRange,
    val pieceLength: Int,
    val poolPieces: () -> Set<Int>,
)

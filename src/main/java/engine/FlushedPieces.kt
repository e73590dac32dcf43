/*
 * The pieces libtorrent has flushed to storage, as the fork's torrent_status.get_flushed_pieces
 * returns them, with the status they came from. The stream session reads them, records or marks
 * them, and deletes the native list.
 */
package engine

import org.libtorrent4j.swig.int_vector
import org.libtorrent4j.swig.torrent_status

class FlushedPieces(
    val pieces: int_vector,
    val status: torrent_status,
)

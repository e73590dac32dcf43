/*
 * Constants for a torrent of the engine: the status flags a stream session asks libtorrent's
 * status with when it syncs the flushed pieces (the piece bitfield is what it needs).
 */
package engine

import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.status_flags_t

object EngineTorrent {
    val STATUS_FLAGS: status_flags_t = TorrentHandle.QUERY_PIECES
}

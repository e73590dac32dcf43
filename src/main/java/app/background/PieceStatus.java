/*
 * Holds a piece bitfield with an optional torrent_status; MemoryStoragePool.inMemory builds it
 * with a null status.
 */
package app.background;

import org.libtorrent4j.swig.bitfield;
import org.libtorrent4j.swig.torrent_status;

final public class PieceStatus {

    public final bitfield bitfield2;
    public final torrent_status torrentStatus;

    public PieceStatus(bitfield bitfield, torrent_status torrentStatus) {
        this.bitfield2 = bitfield;
        this.torrentStatus = torrentStatus;
    }
}

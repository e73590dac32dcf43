/*
 * Holds a native torrent_info and exposes its piece count, piece length and file layout. layout2
 * pairs the file_storage with this same torrent_info so the two travel together.
 */
package app.background;

import org.libtorrent4j.swig.torrent_info;

final public class TorrentInfoWrapper {

    public final torrent_info info;

    public TorrentInfoWrapper(torrent_info info) {
        this.info = info;
    }

    public final FileLayout layout2() {
        return new FileLayout(info.files(), info);
    }

    public final int numPieces() {
        return info.num_pieces();
    }

    public final int pieceLength() {
        return info.piece_length();
    }

    public final torrent_info getInfo() {
        return info;
    }
}

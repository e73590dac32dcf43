/*
 * Parses a magnet URI with libtorrent into add_torrent_params, then exposes its info hashes and
 * any torrent metadata it carries. parse is the checked entry point, and each accessor reads the
 * wrapped value back as add_torrent_params.
 */
package app.background;

import app.io.SwigWrapper;

import org.libtorrent4j.swig.add_torrent_params;
import org.libtorrent4j.swig.error_code;
import org.libtorrent4j.swig.libtorrent;
import org.libtorrent4j.swig.torrent_info;

final public class MagnetLink extends SwigWrapper {

    public static MagnetLink parse(String magnet) {
        error_code ec = new error_code();
        add_torrent_params add_torrent_params = libtorrent.parse_magnet_uri(magnet, ec);
        // A nonzero error code means the URI was rejected, and the library's message goes into the
        // exception.
        if (ec.value() != 0) {
            throw new IllegalArgumentException("Invalid magnet uri: " + ec.message());
        }

        return new MagnetLink(add_torrent_params);
    }

    public final InfoHashes getInfoHashes() {
        return new InfoHashes(((add_torrent_params) h).getInfo_hashes());
    }

    public final TorrentInfoWrapper getTorrentInfo() {
        torrent_info torrentInfo = ((add_torrent_params) h).ti_ptr();
        // A null or invalid torrent_info, as with a link that carries no metadata, yields null.
        if (torrentInfo == null || !torrentInfo.is_valid()) {
            return null;
        } else {
            return new TorrentInfoWrapper(torrentInfo);
        }
    }

    public MagnetLink(Object o) {
        super(o);
    }
}

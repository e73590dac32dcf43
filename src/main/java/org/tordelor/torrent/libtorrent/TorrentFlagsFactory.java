/*
 * Decodes a raw flag word into a TorrentFlagsSnapshot; each boolean is true when any bit of its
 * ae.v_2 mask is set in the word.
 */
package org.tordelor.torrent.libtorrent;

public final class TorrentFlagsFactory {
    public static TorrentFlagsSnapshot fromRawFlags(int torrentFlags) {
        return new TorrentFlagsSnapshot(torrentFlags, (org.libtorrent4j.TorrentFlags.PAUSED.to_int() & torrentFlags) != 0, (org.libtorrent4j.TorrentFlags.AUTO_MANAGED.to_int() & torrentFlags) != 0, (org.libtorrent4j.TorrentFlags.UPLOAD_MODE.to_int() & torrentFlags) != 0);
    }
}

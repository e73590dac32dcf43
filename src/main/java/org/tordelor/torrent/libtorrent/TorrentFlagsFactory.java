/*
 * Decodes a raw flag word into a TorrentFlagsSnapshot; each boolean is true when any bit of its
 * ae.v_2 mask is set in the word.
 */
package org.tordelor.torrent.libtorrent;

public final class TorrentFlagsFactory {
    public static TorrentFlagsSnapshot fromRawFlags(int torrentFlags) {
        return new TorrentFlagsSnapshot(torrentFlags, (ae.v_2.e.to_int() & torrentFlags) != 0, (ae.v_2.f.to_int() & torrentFlags) != 0, (ae.v_2.b.to_int() & torrentFlags) != 0);
    }
}

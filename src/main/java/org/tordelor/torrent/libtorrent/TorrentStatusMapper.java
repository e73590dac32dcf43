/*
 * Turns one torrent status into a SwarmLine of peer, seed, connection, candidate, rate and byte
 * totals, all read directly from the underlying libtorrent torrent_status.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.swig.torrent_status;

public final class TorrentStatusMapper {
    public static SwarmLine fromTorrentStatus(org.libtorrent4j.TorrentStatus torrentStatus) {
        torrent_status ts = torrentStatus.swig();
        int num_peers = ts.getNum_peers();
        return new SwarmLine(
                num_peers,
                ts.getNum_seeds(),
                ts.getNum_connections() - num_peers,
                ts.getConnect_candidates(),
                ts.getList_peers(),
                ts.getDownload_payload_rate(),
                ts.getTotal_payload_download(),
                ts.getTotal_redundant_bytes(),
                ts.getTotal_failed_bytes());
    }
}

/*
 * One status read of a torrent handle: wraps the native torrent_status that TorrentHandle.status
 * returns and keeps as cachedStatus. TorrentSession reads its flags through raw.
 */
package app.background;

import org.libtorrent4j.swig.torrent_status;

public final class StatusSnapshot {
    public final torrent_status raw;

    public StatusSnapshot(torrent_status raw) {
        this.raw = raw;
    }
}

/*
 * TorrentHandleSource built from a string, an ae.t_2 value and an fc.a_2 value; its TorrentState2
 * status starts null and changes only through setStatus.
 */
package org.tordelor.torrent.libtorrent;

import app.torrent.identity.TorrentIdentity;
import org.libtorrent4j.Sha1Hash;

public final class PeerRequestHolder implements TorrentHandleSource {
    public TorrentState2 handler;
    public final String address;
    public final Sha1Hash endpoint;
    public final TorrentIdentity callback;

    public PeerRequestHolder(String str, Sha1Hash infoHash, TorrentIdentity torrentIdentity) {
        this.address = str;
        this.endpoint = infoHash;
        this.callback = torrentIdentity;
    }

    @Override
    public final TorrentState2 getSession() {
        return this.handler;
    }

    @Override
    public final String getName() {
        // The name is recomputed by ContentUtils.describe from this object on every call rather than stored.
        return app.ui.ContentUtils.describe(this);
    }

    @Override
    public final void setSession(TorrentState2 torrentState2) {
        this.handler = torrentState2;
    }

    @Override
    public final TorrentIdentity getIdentity() {
        return this.callback;
    }

    @Override
    public final Sha1Hash getInfoHash() {
        return this.endpoint;
    }
}

/*
 * TorrentHandleSource built from a string, an ae.t_2 value and an fc.a_2 value; its TorrentState2
 * status starts null and changes only through setStatus.
 */
package org.tordelor.torrent.libtorrent;

public final class PeerRequestHolder implements TorrentHandleSource {
    public TorrentState2 handler;
    public final String address;
    public final ae.t_2 endpoint;
    public final fc.a_2 callback;

    public PeerRequestHolder(String str, ae.t_2 infoHash, fc.a_2 torrentIdentity) {
        this.address = str;
        this.endpoint = infoHash;
        this.callback = torrentIdentity;
    }

    @Override
    public final TorrentState2 getStatus() {
        return this.handler;
    }

    @Override
    public final String getName() {
        // The name is recomputed by a.a_2.C from this object on every call rather than stored.
        return a.a_2.C(this);
    }

    @Override
    public final void setStatus(TorrentState2 torrentState2) {
        this.handler = torrentState2;
    }

    @Override
    public final fc.a_2 getFiles() {
        return this.callback;
    }

    @Override
    public final ae.t_2 getPieces() {
        return this.endpoint;
    }
}

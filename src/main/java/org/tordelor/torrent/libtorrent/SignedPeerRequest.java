/*
 * TorrentHandleSource built from an ae.a_2 value, an ae.t_2 value, a byte array and an fc.a_2
 * value; its TorrentState2 status starts null and changes only through setStatus.
 */
package org.tordelor.torrent.libtorrent;

public final class SignedPeerRequest implements TorrentHandleSource {
    public TorrentState2 handler;
    public final ae.a_2 address;
    public final ae.t_2 endpoint;
    /**
     * The array is stored as passed and getPayload returns that same array, so writes through
     * either reference are shared.
     */
    public final byte[] payload;
    public final fc.a_2 callback;

    public SignedPeerRequest(ae.a_2 magnetLink, ae.t_2 infoHash, byte[] bArr, fc.a_2 torrentIdentity) {
        this.address = magnetLink;
        this.endpoint = infoHash;
        this.payload = bArr;
        this.callback = torrentIdentity;
    }

    @Override
    public final TorrentState2 getStatus() {
        return this.handler;
    }

    @Override
    public final String getName() {
        // Recomputed by a.a_2.C from this object on every call.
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

    public final byte[] getPayload() {
        return this.payload;
    }

    public final ae.a_2 getAddress() {
        return this.address;
    }
}
